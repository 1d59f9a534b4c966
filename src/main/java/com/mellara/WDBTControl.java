/*
 * Sets up a Bluetooth RFCOMM link between two phones and carries single-byte game messages over
 * it. EnableBT finds the adapter and asks the user to turn it on. FindSecondPlayer clears any
 * pending attempt and offers a choice: Listen asks for discoverability, Connect opens
 * DeviceListActivity, and Cancel sets CancelBTRequested. startServer runs AcceptThread and
 * startClient runs ConnectThread with the picked address. Whichever connects cancels the other and
 * calls manageConnectedSocket, which starts ConnectedThread and raises GameStartRequested.
 * Failures reach the game only through WDGame.CancelBTRequested, and static fields hold one
 * acceptor, one connector and one connection.
 */
package com.mellara;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

public class WDBTControl {
	public static BluetoothAdapter mBluetoothAdapter;
	public static WandDuelActivity mainGame;
	public static DeviceListActivity listDiscovered;

	/**
	 * Request codes passed to startActivityForResult for enabling Bluetooth, for discoverability
	 * and for picking a device.
	 */
	public static final int BT_REQUEST = 101, BTD_REQUEST = 102, BTC_REQUEST = 103;

	// this must be the same on both phones, hopefully they will pick up eachother
	public static final UUID MY_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	
	// Called once a connection has been established
	public void manageConnectedSocket(BluetoothSocket _socket) {
		//Feed I/O to a background thread which will process the data
		BTConnected = new ConnectedThread(_socket);
		BTConnected.start();
		// Set from whichever background thread made the connection.
		WDGame.GameStartRequested = true;
	}
	
	public static WDBTControl.AcceptThread BTAcceptor;
	public static WDBTControl.ConnectThread BTConnector;
	public static WDBTControl.ConnectedThread BTConnected;
	
	public void startServer() {
		BTAcceptor = new AcceptThread();
		BTAcceptor.start();
	}
	
	/**
	 * Shared by all ConnectThread instances, so each new one replaces the previous socket.
	 */
	private static BluetoothSocket _connectSocket;
	
	public class AcceptThread extends Thread {
		private final BluetoothServerSocket mmServerSocket;

		public AcceptThread() {
			BluetoothServerSocket tmp = null;
			try {
				// On IOException tmp stays null, and run treats that as a failure to listen.
				tmp = mBluetoothAdapter.listenUsingRfcommWithServiceRecord("WandDuel", MY_UUID);
			} catch(IOException e) { }
			mmServerSocket = tmp;
		}

		@Override
		public void run() {
			// Listening could not start, so the game goes back to its menu.
			if (mmServerSocket == null) {
				WDGame.CancelBTRequested = true;
				return;
			}
			mainGame.makeToast("Awaiting connection...");
			BluetoothSocket socket;
			
			//blocks until needed, returns connection or exception
			while (true) {
				try {
					// accept blocks; cancel() closes the server socket, which makes accept throw
					// and ends this loop.
					socket = mmServerSocket.accept();
				} catch (IOException e) {
					break;
				}
				if (socket != null) {
					//connection accepted!
					mBluetoothAdapter.cancelDiscovery();
					// Stops a client attempt that is running at the same time, so only one
					// connection is kept.
					if (BTConnector != null) {
						if (BTConnector.isAlive()) BTConnector.cancel();
					} // manage connected socket in a separate thread
					manageConnectedSocket(socket);
					try {
						// Closing the listener does not close the accepted socket, which
						// ConnectedThread now owns.
						mmServerSocket.close();
					} catch (IOException e) { }
					break;
				}
				// Reached only when accept returned null: the game is told to cancel and the loop
				// waits again.
				WDGame.CancelBTRequested = true;
			}
		}

		public void cancel () {
			try {
				if (mmServerSocket != null) mmServerSocket.close();
			} catch(IOException e) { }
		}
	}
	
	public void startClient(Intent data) {
		Bundle extras = data.getExtras();
		// The address comes from the Intent that DeviceListActivity returns for BTC_REQUEST.
		String address = extras.getString(DeviceListActivity.EXTRA_DEVICE_ADDRESS);

		// Get the BluetoothDevice object
		BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
		// Attempt to connect to the device
		BTConnector = new ConnectThread(device);
		BTConnector.start();
	}
	
	public static boolean BTReady() {
	   // False until EnableBT has found an adapter.
	   return (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled());
	}
	
	public class ConnectThread extends Thread {

		public ConnectThread(BluetoothDevice device) {
			// An earlier attempt's socket is not reused when this one cannot be created.
			_connectSocket = null;
			try {
				_connectSocket = device.createRfcommSocketToServiceRecord(MY_UUID);
			} catch (IOException e) { }
		}

		@Override
		public void run() {
			mBluetoothAdapter.cancelDiscovery();
			try {
				// If socket creation failed, _connectSocket is null and the catch of Exception
				// also takes that path, ending the attempt through CancelBTRequested.
				_connectSocket.connect();
			} catch (Exception e) {
				cancel();
				WDGame.CancelBTRequested = true;
				return;
			}

			if (BTAcceptor != null) {
				// Stops the listening side so that the peer cannot also connect in.
				if (BTAcceptor.isAlive()) BTAcceptor.cancel();
			}
			manageConnectedSocket(_connectSocket);
		}

		public void cancel() {
			try {
				if (_connectSocket != null) _connectSocket.close();
			} catch(IOException e) { }
		}
	}
	
	public class ConnectedThread extends Thread {
		private final BluetoothSocket mmSocket;
		private final InputStream mmInStream;
		private final OutputStream mmOutStream;

		public ConnectedThread(BluetoothSocket socket) {
			mmSocket = socket;
			InputStream tmpIn = null;
			OutputStream tmpOut = null;

			try {
				tmpIn = socket.getInputStream();
				tmpOut = socket.getOutputStream();
			} catch(IOException e) { }

			mmInStream = tmpIn;
			mmOutStream = tmpOut;
		}

		@Override
		public void run() {
			// Messages are single bytes; a read may return more than one, and each is dispatched.
			byte[] buffer = new byte[2];
			int bytes; // bytes from read

			while(true) {
				try {
					// read blocks until data arrives; closing the socket through cancel() makes it
					// throw, which ends this thread.
					bytes = mmInStream.read(buffer);
					for (int i = 0; i < bytes; i++) WDGame.HandleIncomingByte(buffer[i]);
				} catch (IOException e) {
					break;
				}
			}
		}
		
		/**
		 * Reused for every send, and only its first byte is written.
		 */
		private final byte[] out = new byte[2]; // outgoing bytes
		
		public void sendByte(byte val) {
			out[0] = val;
			try {
				mmOutStream.write(out, 0, 1);
				// Flushing pushes each one-byte message out at once; write failures are dropped
				// silently.
				mmOutStream.flush();
			} catch(IOException e) { }
		}

		public void cancel() {
			try {
				mmSocket.close();
			} catch(IOException e) { }
		}
	}
	
	public void FindSecondPlayer() {
		mainGame.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		// Stops discovery and drops leftover acceptor and connector threads so that a new role
		// choice starts from scratch.
		mBluetoothAdapter.cancelDiscovery();
		if (BTAcceptor != null) {
			BTAcceptor.cancel();
			BTAcceptor = null;
		}
		if (BTConnector != null) {
			BTConnector.cancel();
			BTConnector = null;
		}
		DialogInterface.OnClickListener retListener = new DialogInterface.OnClickListener () {
			@Override
			public void onClick(DialogInterface dialog, int button) {
				switch (button) {
					case DialogInterface.BUTTON_POSITIVE:
						Intent discoverableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
						mainGame.startActivityForResult(discoverableIntent, BTD_REQUEST);
						break;
					case DialogInterface.BUTTON_NEGATIVE:
						Intent connectIntent = new Intent(mainGame, DeviceListActivity.class);
						mainGame.startActivityForResult(connectIntent, BTC_REQUEST);
						break;
					case DialogInterface.BUTTON_NEUTRAL:
						WDGame.CancelBTRequested = true;
						break;
					default:
				}
			}
		};
		//Positive = server, Neutral = cancel, Negative = client
		mainGame.dialog.setMessage("What is your connection role? One player listens first, then the second player connects."
				+ "\n\nProblems? Try switching roles and/or disable and re-enable bluetooth.")
			.setNegativeButton("Connect", retListener)
			.setPositiveButton("Listen", retListener)
			.setNeutralButton("Cancel", retListener)
			.setCancelable(false)
			.show();
	}
	
	public boolean EnableBT() {
		if (mBluetoothAdapter == null) {
			// The adapter is looked up only once; null means the device has no Bluetooth.
			mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			if (mBluetoothAdapter == null) 
				// Device doesn't support Bluetooth
				return false;
		}
		if (!mBluetoothAdapter.isEnabled()) {
			Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			// The request is asynchronous, so the return below reports the state before the user
			// answers; the answer arrives with BT_REQUEST.
			mainGame.startActivityForResult(enableBtIntent, BT_REQUEST);
		}
		return mBluetoothAdapter.isEnabled();
	}
}
