package com.brirolin.core.backend.service.http;

/**
 * Turns a request failure into the text shown to the user; an empty text keeps the default one.
 */
public interface HttpErrorLabelTransform {
    String transform(Throwable e);
}
