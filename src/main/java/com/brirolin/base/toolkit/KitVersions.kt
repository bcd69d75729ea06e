/*
 * Supplies fixed build details; since branchName returns "Unknown", isReleaseVersion is false and
 * readableVersion appends " - BETA".
 */
package com.brirolin.base.toolkit

object KitVersions {

    fun detail(): String = "Hash: ${commitHash()}  |  Branch: ${branchName()}\nv${readableVersion()}"
    fun versionName() = "2025.0711.0956.21450"
    fun readableVersion(): String =
        if (isReleaseVersion())
            "v${versionName()}"
        else
            "${versionName()} - BETA"

    fun branchName() = "Unknown"
    fun commitHash(): String = "2c4ec591e"
    fun isReleaseVersion() = branchName().startsWith("fix-")
}
