package ibz.techconsulting.printer.aps.usb;

import android.app.Application;
import android.content.Intent;
import android.os.Process;
import android.util.Log;

/**
 * The application: it installs AppExceptionHandler, so that an uncaught exception is written to
 * the log file and SendLog opens.
 */
public class APSApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		Thread.setDefaultUncaughtExceptionHandler(new AppExceptionHandler(this));
	}

	void handleUncaughtException(Throwable ex) {
		FileLogger.writeLog(Log.getStackTraceString(ex));

		Intent intent = new Intent(this, SendLog.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		// SendLog runs in its own process, so this one can end.
		Process.killProcess(Process.myPid());
	}
}
