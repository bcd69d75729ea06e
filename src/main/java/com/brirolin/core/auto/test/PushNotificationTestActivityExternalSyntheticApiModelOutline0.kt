package com.brirolin.core.auto.test
