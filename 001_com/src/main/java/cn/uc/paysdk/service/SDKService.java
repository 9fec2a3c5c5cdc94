package cn.uc.paysdk.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import cn.uc.paysdk.dex.DexLoader;
import cn.uc.paysdk.face.Commands;
import cn.uc.paysdk.face.IDispatcher;

/**
 * Runs the core's background order work while the SDK is initialised: StartService when created,
 * StopService when destroyed, both on the main thread.
 */
public class SDKService extends Service {

	@Override
	public void onCreate() {
		super.onCreate();
		send(Commands.StartService);
	}

	@Override
	public void onDestroy() {
		send(Commands.StopService);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private static void send(Commands command) {
		IDispatcher dispatcher = DexLoader.getInstance().getDispatcherByCommand(command);
		if (dispatcher != null) {
			dispatcher.invoke(command, null, null, null);
		}
	}
}
