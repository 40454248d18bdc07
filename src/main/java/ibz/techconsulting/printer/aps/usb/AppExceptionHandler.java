/*
 * Forwards each uncaught exception it receives to the application's handleUncaughtException; the
 * thread that threw it is not passed on.
 */
package ibz.techconsulting.printer.aps.usb;

/**
 * Forwards uncaught exceptions to the application.
 */
final class AppExceptionHandler implements Thread.UncaughtExceptionHandler {
    final APSApplication application;

    AppExceptionHandler(APSApplication app){
        this.application = app;
    }

    @Override
    public final void uncaughtException(Thread thread, Throwable ex) {
        this.application.handleUncaughtException(ex);
    }
}
