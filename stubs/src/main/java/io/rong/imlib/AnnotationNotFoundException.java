// Stand-in for the Rong IM SDK's AnnotationNotFoundException: a message class without @MessageTag.
package io.rong.imlib;

public class AnnotationNotFoundException extends Exception {
    public AnnotationNotFoundException(String message) {
        super(message);
    }
}
