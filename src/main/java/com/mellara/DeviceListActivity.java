/*
 * Shows Bluetooth devices to pick from and returns the picked one's address as this activity's
 * result. onCreate fills the list with bonded devices, registers mReceiver and starts discovery.
 * mReceiver appends each unbonded device it finds and retitles the screen when discovery ends. A
 * row click cancels discovery, cuts the address off the row's text and finishes with RESULT_OK.
 * onDestroy unregisters the receiver that onCreate registered, so those two calls must stay
 * paired.
 */
package com.mellara;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Lists the paired devices and those that discovery finds; the chosen one's address goes back to
 * WDBTControl.startClient under EXTRA_DEVICE_ADDRESS. Backing out leaves RESULT_CANCELED.
 */
public class DeviceListActivity extends Activity {
	public static final String EXTRA_DEVICE_ADDRESS = "device_address";
	
	// A row is the device's name, a newline, then its 17-character address
	private static final int ADDRESS_LENGTH = 17;
	
	private BluetoothAdapter mBtAdapter;
	private ArrayAdapter<String> mDevicesArrayAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.device_list);
		// Set first, so leaving by back, or by any finish without a click, returns canceled to the
		// caller.
		setResult(Activity.RESULT_CANCELED);
		
		mDevicesArrayAdapter = new ArrayAdapter<String>(this, R.layout.device_name);
		ListView newDevicesListView = findViewById(R.id.new_devices);
		newDevicesListView.setAdapter(mDevicesArrayAdapter);
		newDevicesListView.setOnItemClickListener(mDeviceClickListener);
		
		IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		// Registered before startDiscovery below, so no found device is missed.
		registerReceiver(mReceiver, filter);
		
		mBtAdapter = BluetoothAdapter.getDefaultAdapter();
		for (BluetoothDevice device : mBtAdapter.getBondedDevices()) {
			mDevicesArrayAdapter.add(device.getName() + "\n" + device.getAddress());
		}
		
		setTitle(R.string.scanning);
		mBtAdapter.startDiscovery();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the scan even when the screen closes without a row being clicked.
		mBtAdapter.cancelDiscovery();
		unregisterReceiver(mReceiver);
	}
	
	private final AdapterView.OnItemClickListener mDeviceClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			// Discovery slows the connection that follows
			mBtAdapter.cancelDiscovery();
			// The cast holds because an ArrayAdapter built from a layout id alone needs that
			// layout to be a TextView.
			String info = ((TextView) v).getText().toString();
			Intent intent = new Intent();
			// The address is the row's last 17 characters, so the name may be any length: for
			// "Phone\n" plus an address the row is 23 long, and 23 − 17 = 6 starts the cut just
			// after the newline.
			intent.putExtra(EXTRA_DEVICE_ADDRESS, info.substring(info.length() - ADDRESS_LENGTH));
			setResult(Activity.RESULT_OK, intent);
			finish();
		}
	};
	
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
				BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				// Paired devices are listed already
				if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
					mDevicesArrayAdapter.add(device.getName() + "\n" + device.getAddress());
				}
			} else {
				// ACTION_DISCOVERY_FINISHED is the only other action in the filter. The count
				// includes the bonded rows, so none_found shows only when both sources are empty.
				setTitle(mDevicesArrayAdapter.getCount() == 0 ? R.string.none_found : R.string.select_device);
			}
		}
	};
}
