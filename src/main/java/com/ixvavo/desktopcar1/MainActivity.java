/*
 * Lets a phone steer and play sounds on a Bluetooth LE device by writing short ASCII command
 * strings to one GATT characteristic, either from on-screen buttons or from the orientation
 * sensor. onCreate wires every button and registers a broadcast receiver for adapter and link
 * changes. Once location permission is granted, initBlueTooth starts a timed scan whose results
 * fill the list behind the device dialog. connectBle opens a GATT connection whose callback
 * discovers services and stores the characteristic that writeCmd needs; before that, and again
 * after a disconnect, writeCmd only shows a toast. Tilt control reuses writeCmd, gated by the
 * sensorEnabled flag and per-direction latch fields so that each state change sends one command.
 */
package com.ixvavo.desktopcar1;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Acts as its own orientation listener, so registering and unregistering `this` with the
 * SensorManager in onResume, onPause and the toggle button decides whether onSensorChanged runs.
 */
public class MainActivity extends AppCompatActivity implements SensorEventListener {
    private SensorManager sManager;
    private Sensor mSensorOrientation;
    private TextView tv_azimuth, tv_tilt, tv_roll;
    /**
     * Last orientation reading, rounded to two decimals in onSensorChanged. Tilt and Roll choose
     * which direction command is sent; Azimuth is only displayed.
     */
    float Azimuth = 0;
    float Tilt = 0;
    float Roll = 0;
    /**
     * Gate for onSensorChanged. A value of 1 shows the readings and sends tilt commands, and 0
     * shows only the axis names. Only the toggle button in xyz changes it.
     */
    int sensorEnabled = 0;
    int toggleCount = 0;//传感器按钮开关记数 双数关闭（默认关） 单数相应开启
    /**
     * These eight counters form four one-shot latches, one per direction, and each holds 0 or 1.
     * Switching the sensor toggle off does not reset them. After switching back on, a direction
     * already marked as sent is not sent again until its axis crosses its threshold. Each "S"
     * clears the four command latches, so a direction still held is sent again after the stop.
     */
    int forwardCommandSent = 0;
    int forwardStopSent = 0;
    int backCommandSent = 0;
    int backStopSent = 0;
    int leftCommandSent = 0;
    int leftStopSent = 0;
    int rightCommandSent = 0;
    int rightStopSent = 0;


    /**
     * Set to true when a scan starts, and to false when the scan is stopped, either by the delayed
     * runnable or by scanLeDevice(false).
     */
    private boolean mScanning;//是否在扫描状态下
    private BluetoothAdapter bluetoothAdapter;
    /**
     * Receives every BluetoothGatt that connectBle opens, so releaseResource can disconnect and
     * close each one on destroy or when the adapter turns off.
     */
    private List<BluetoothGatt> bluetoothGattList = new ArrayList<>();//存放连接过的设备

    /**
     * Device chosen in connectBle. showBleStateChange compares broadcast devices against it, and
     * the disconnect callback closes the GATT only when it is set.
     */
    private BluetoothDevice mBluetoothDevice;
    /**
     * Most recent connection from connectBle. writeCmd, the disconnect button and
     * setCharacteristicNotification all act on this one.
     */
    private BluetoothGatt mBluetoothGatt;
    /**
     * Write target for every command. It is non-null only between a successful service discovery
     * that finds the expected service and characteristic and the next disconnect, and writeCmd
     * tests it to decide whether a link exists.
     */
    private BluetoothGattCharacteristic characteristic;
    /**
     * Request code for the system enable-Bluetooth prompt; onActivityResult matches it before
     * scanning.
     */
    private int REQUEST_ENABLE_BT = 0;
    /**
     * Scan length in milliseconds: 10000 ms, so each scan stops 10 seconds after it starts.
     */
    private long SCAN_PERIOD = 10000;
    /**
     * Named devices found by the scan, with no repeats. The device list adapter wraps this same
     * list.
     */
    private ArrayList<BluetoothDevice> bluetoothDeviceArrayList = new ArrayList<>();
    /**
     * Matches the code checked in onRequestPermissionsResult for the location request.
     */
    public static final int PERMISSIONS_REQUEST_CODE = 101;
    /**
     * Built in initBlueTooth, so it stays null until location permission is granted. The scan
     * button and the STATE_OFF case check for that null before using it.
     */
    private device adapter;
    private String TAG = "MainActivity";


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The disconnect button starts disabled. connectBle enables it, and a click on it disables
        // it again.
        Button disconnect = findViewById(R.id.disconnect);
        disconnect.setEnabled(false);

        sManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        // Orientation sensor type whose event values are azimuth, pitch and roll in degrees, read
        // in that order by onSensorChanged.
        mSensorOrientation = sManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);//获取方向传感器

        // Nothing has been registered at this point. The first registration happens in onResume,
        // which runs after onCreate.
        sManager.unregisterListener(this);

        bindViews();
        xyz();
        // 注册蓝牙状态监听广播
        registerBleListenerReceiver();
        // 检测定位权限
        int checkLocationPermission = ActivityCompat.checkSelfPermission(MainActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION);
        // If coarse location is already granted, Bluetooth starts at once; otherwise initBlueTooth
        // waits for onRequestPermissionsResult.
        if (checkLocationPermission == PackageManager.PERMISSION_GRANTED) {
            initBlueTooth();
        } else {
            ActivityCompat.requestPermissions(MainActivity.this, new String[]{
                    Manifest.permission.ACCESS_COARSE_LOCATION
            }, PERMISSIONS_REQUEST_CODE);
        }
        // Each call below attaches one listener to one view, so their order does not matter. They
        // must run after setContentView so that findViewById can find the buttons.
        addListener();
        sendF();
        sendB();
        sendS();
        sendW();
        sendZ();
        sendQ();
        sendL();
        sendE();
        sendR();
        sendU();
        sendY();
        sendX();
        send1();
        send2();
        send3();
        send4();
        send5();
        send6();
        send7();
        send8();
        piano9();
        listener();
        playmusic();
        returnToCar();
        disconnect();


        // getApplication returns the app-wide object, which is cast to MyApplication so its string
        // can be read.
        MyApplication myapp = (MyApplication)MainActivity.this.getApplication();

        // Calling equals on the literal "1" keeps a null string from throwing. When the flag is
        // "1", the character "1" is written at once; if no characteristic is stored yet, writeCmd
        // shows its not-connected toast instead.
        if ("1".equals(myapp.getString()))
        {
            String str = "1";
            writeCmd(str.getBytes());
        }

    }

/*
       android6.0请求权限的回调方法
       @param requestCode  我们自己定义的权限请求码
       @param permissions  请求的权限名称数组
       @param grantResults 每个权限获取状态的数组
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the location request made in onCreate is handled here; other request codes pass
        // through untouched.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSIONS_REQUEST_CODE) {
            // The request asks for one permission, so grantResults[0] is its answer. An empty
            // array, which an interrupted request yields, falls through to the toast.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                initBlueTooth();
            } else {
                Toast.makeText(this, "没有获取位置权限", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Wires the scan button, which opens the device list and starts a new scan.
     */
    private void addListener() {

        View scanView = findViewById(R.id.scan);
        scanView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // adapter is null until initBlueTooth has run, and that only happens once location
                // permission is granted, so the toast reports the missing permission.
                if (adapter == null) {
                    Toast.makeText(MainActivity.this, "没有获取位置权限", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Refreshes first so that devices added by earlier scans show up when the dialog
                // opens.
                adapter.notifyDataSetChanged();
                // The dialog gets no item click listener; it only displays the views produced by
                // the list adapter.
                AlertDialog dialog = new AlertDialog.Builder(MainActivity.this)
                        .setAdapter(adapter, null)
                        .create();
                dialog.show();
                // Starts another 10-second scan and posts its own stop, even if a scan is already
                // running.
                scanLeDevice(true);
            }
        });


    }
    /**
     * Press and release here only change the button's alpha and which panel is visible; no command
     * is sent.
     */
    private void playmusic(){
        View sendView = findViewById(R.id.music);
        sendView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Alpha 100 while pressed and 255 on release give every button in this class the
                // same pressed look.
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    View btn = findViewById(R.id.music);
                    btn.getBackground().setAlpha(100);//设置透明度0~255，0为全透明

                }
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    View btn = findViewById(R.id.music);
                    btn.getBackground().setAlpha(255);//设置透明度0~255，0为全透明

                    // Releasing the music button hides the car controls and shows the music panel.
                    // returnToCar reverses this.
                    findViewById(R.id.desktopcar).setVisibility(View.GONE);
                    findViewById(R.id.playmusic).setVisibility(View.VISIBLE);
                }

                // Returning false lets the view's own touch handling run after this listener.
                return false;
            }
        });

    }
    /**
     * Mirror of playmusic: it shows the car controls again and hides the music panel, without
     * sending anything.
     */
    private void returnToCar(){
        View sendView = findViewById(R.id.rtn);
        sendView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    View btn = findViewById(R.id.rtn);
                    btn.getBackground().setAlpha(100);//设置透明度0~255，0为全透明

                }
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    View btn = findViewById(R.id.rtn);
                    btn.getBackground().setAlpha(255);//设置透明度0~255，0为全透明
                    findViewById(R.id.desktopcar).setVisibility(View.VISIBLE);
                    findViewById(R.id.playmusic).setVisibility(View.GONE);


                }

                return false;
            }
        });

    }

    /**
     * The music keys share one pattern: press writes the key's character and release writes "S".
     * send1 to send8 use "1" to "8", and piano9 uses "P".
     */
    private void send1(){
        View sendView = findViewById(R.id.do1);
        sendView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    View btn = findViewById(R.id.do1);
                    btn.getBackground().setAlpha(100);//设置透明度0~255，0为全透明
                    String str1 = "1";
                    // getBytes uses the platform default charset, which gives one byte per
                    // character for these ASCII strings.
                    writeCmd(str1.getBytes());
                }
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    View btn = findViewById(R.id.do1);
                    btn.getBackground().setAlpha(255);//设置透明度0~255，0为全透明
                    // The "S" on release ends whatever the press started, so a sound lasts only
                    // while the finger stays down.
                    String str1 = "S";
                    writeCmd(str1.getBytes());

                }

                return false;
            }
        });

    }

    private void send2(){
        View sendView = findViewById(R.id.re);
        sendView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    View btn = findViewById(R.id.re);
                    btn.getBackground().setAlpha(100);//设置透明度0~255，0为全透明
                    String str1 = "2";
                    writeCmd(str1.getBytes());

                }
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    View btn = findViewById(R.id.re);
                    btn.getBackground().setAlpha(255);//设置透明度0~255，0为全透明
                    String str1 = "S";
                    writeCmd(str1.getBytes());

                }

                return false;
            }
        });

    }

    private void send3(){
        View sendView = findViewById(R.id.mi);
        sendView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    View btn = findViewById(R.id.mi);
                    btn.getBackground().setAlpha(100);//设置透明度0~255，0为全透明
                    String str1 = "3";
                    writeCmd(str1.getBytes());

                }
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    View btn = findViewById(R.id.mi);
                    btn.getBackground().setAlpha(255);//设置透明度0~255，0为全透明
                    String str1 = "S";
                    writeCmd(str1.getBytes());

                }

                return false;
            }
        });

    }
    private void send4(){
        View sendView = findViewById(R.id.fa);
        sendView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    View btn = findViewById(R.id.fa);
                    btn.getBackground().setAlpha(100);//设置透明度0~255，0为全透明
                    String str1 = "4";
                    writeCmd(str1.getBytes());

                }
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    View btn = findViewById(R.id.fa);
                    btn.getBackground().setAlpha(255);//设置透明度0~255，0为全透明
                    String str1 = "S";
                    writeCmd(str1.getBytes());

                }

                return false;
            }
        });

    }
    private void send5(){
        View sendView = findViewById(R.id.so);
        sendView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    View btn = findViewById(R.id.so);
                    btn.getBackground().setAlpha(100);//设置透明度0~255，0为全透明
                    String str1 = "5";
                    writeCmd(str1.getBytes());

                }
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    View btn = findViewById(R.id.so);
                    btn.getBackground().setAlpha(255);//设置透明度0~255，0为全透明
                    String str1 = "S";
                    writeCmd(str1.getBytes());

                }

                return false;
            }
        });

    }
    private void send6(){
        View sendView = findViewById(R.id.la);
        sendView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    View btn = findViewById(R.id.la);
                    btn.getBackground().setAlpha(100);//设置透明度0~255，0为全透明
                    String str1 = "6";
                    writeCmd(str1.getBytes());

                }
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    View btn = findViewById(R.id.la);
                    btn.getBackground().setAlpha(255);//设置透明度0~255，0为全透明
                    String str1 = "S";
                    writeCmd(str1.getBytes());

                }

                return false;
            }
        });

    }
    private void send7(){
        View sendView = findViewById(R.id.si);
        sendView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    View btn = findViewById(R.id.si);
                    btn.getBackground().setAlpha(100);//设置透明度0~255，0为全透明
                    String str1 = "7";
                    writeCmd(str1.getBytes());

                }
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    View btn = findViewById(R.id.si);
                    btn.getBackground().setAlpha(255);//设置透明度0~255，0为全透明
                    String str1 = "S";
                    writeCmd(str1.getBytes());

                }

                return false;
            }
        });

    }
    private void send8(){
        View sendView = findViewById(R.id.do2);
        sendView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    View btn = findViewById(R.id.do2);
                    btn.getBackground().setAlpha(100);//设置透明度0~255，0为全透明
                    String str1 = "8";
                    writeCmd(str1.getBytes());

                }
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    View btn = findViewById(R.id.do2);
                    btn.getBackground().setAlpha(255);//设置透明度0~255，0为全透明
                    String str1 = "S";
                    writeCmd(str1.getBytes());

                }

                return false;
            }
        });

    }
    /**
     * Same press/release pattern as the music keys, with "P" on press.
     */
    private void piano9(){
        View sendView = findViewById(R.id.piano);
        sendView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    View btn = findViewById(R.id.piano);
                    btn.getBackground().setAlpha(100);//设置透明度0~255，0为全透明
                    String str = "P";
                    writeCmd(str.getBytes());

                }
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    View btn = findViewById(R.id.piano);
                    btn.getBackground().setAlpha(255);//设置透明度0~255，0为全透明
                    String str = "S";
                    writeCmd(str.getBytes());

                }

                return false;
            }
        });

    }

    /**
     * Driving buttons work the same way: press sends the direction string and release sends "S".
     * Forward sends the two-character "FF", unlike the single "F" that the tilt control sends.
     */
    private void sendF(){
        View sendView = findViewById(R.id.front);
        sendView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    View btn = findViewById(R.id.front);
                    btn.getBackground().setAlpha(100);//设置透明度0~255，0为全透明
                    String str = "FF";
                    writeCmd(str.getBytes());

                }
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    View btn = findViewById(R.id.front);
                    btn.getBackground().setAlpha(255);//设置透明度0~255，0为全透明
                    String str = "S";
                    writeCmd(str.getBytes());

                }

                return false;
            }
        });

    }
    /**
     * Press-only: "W" is written on press and nothing on release, so no "S" follows.
     */
    private void sendW(){
        View sendView = findViewById(R.id.f2);
        sendView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    View btn = findViewById(R.id.f2);
                    btn.getBackground().setAlpha(100);//设置透明度0~255，0为全透明
                    String str = "W";
                    writeCmd(str.getBytes());

                }
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    View btn = findViewById(R.id.f2);
                    btn.getBackground().setAlpha(255);//设置透明度0~255，0为全透明

                }

                return false;
            }
        });

    }
    /**
     * Writes "S" twice per tap, once on press and once on release.
     */
    private void sendS(){
        View sendView = findViewById(R.id.Stop01);
        sendView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    View btn = findViewById(R.id.Stop01);
                    btn.getBackground().setAlpha(100);//设置透明度0~255，0为全透明
                    String str = "S";
                    writeCmd(str.getBytes());

                }
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    View btn = findViewById(R.id.Stop01);
                    btn.getBackground().setAlpha(255);//设置透明度0~255，0为全透明
                    String str = "S";
                    writeCmd(str.getBytes());

                }

                return false;
            }
        });

    }
    /**
     * "B" on press and "S" on release. The tilt control sends the same "B" when Tilt drops below
     * -25.
     */
    private void sendB(){
        View sendView = findViewById(R.id.back);
        sendView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    View btn = findViewById(R.id.back);
                    btn.getBackground().setAlpha(100);//设置透明度0~255，0为全透明
                    String str = "B";
                    writeCmd(str.getBytes());

                }
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    View btn = findViewById(R.id.back);
                    btn.getBackground().setAlpha(255);//设置透明度0~255，0为全透明
                    String str = "S";
                    writeCmd(str.getBytes());

                }

                return false;
            }
        });

    }
    /**
     * Press-only like sendW: "Z" is written on press, with no stop on release.
     */
    private void sendZ(){
        View sendView = findViewById(R.id.back2);
        sendView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    View btn = findViewById(R.id.back2);
                    btn.getBackground().setAlpha(100);//设置透明度0~255，0为全透明
                    String str = "Z";
                    writeCmd(str.getBytes());

                }
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    View btn = findViewById(R.id.back2);
                    btn.getBackground().setAlpha(255);//设置透明度0~255，0为全透明

                }

                return false;
            }
        });

    }
    /**
     * "L" on press and "S" on release. The tilt control sends the same "L" when Roll goes above
     * 25.
     */
    private void sendL(){
        View sendView = findViewById(R.id.left1);
        sendView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    View btn = findViewById(R.id.left1);
                    btn.getBackground().setAlpha(100);//设置透明度0~255，0为全透明
                    String str = "L";
                    writeCmd(str.getBytes());

                }
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    View btn = findViewById(R.id.left1);
                    btn.getBackground().setAlpha(255);//设置透明度0~255，0为全透明
                    String str = "S";
                    writeCmd(str.getBytes());

                }

                return false;
            }
        });

    }
    /**
     * "Q" on press, "S" on release.
     */
    private void sendQ(){
        View sendView = findViewById(R.id.left2);
        sendView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    View btn = findViewById(R.id.left2);
                    btn.getBackground().setAlpha(100);//设置透明度0~255，0为全透明
                    String str = "Q";
                    writeCmd(str.getBytes());

                }
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    View btn = findViewById(R.id.left2);
                    btn.getBackground().setAlpha(255);//设置透明度0~255，0为全透明
                    String str = "S";
                    writeCmd(str.getBytes());

                }

                return false;
            }
        });

    }
    /**
     * "R" on press and "S" on release. The tilt control sends "R" when Roll drops below -25.
     */
    private void sendR(){
        View sendView = findViewById(R.id.right1);
        sendView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    View btn = findViewById(R.id.right1);
                    btn.getBackground().setAlpha(100);//设置透明度0~255，0为全透明
                    String str = "R";
                    writeCmd(str.getBytes());

                }
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    View btn = findViewById(R.id.right1);
                    btn.getBackground().setAlpha(255);//设置透明度0~255，0为全透明
                    String str = "S";
                    writeCmd(str.getBytes());

                }

                return false;
            }
        });

    }
    /**
     * "E" on press, "S" on release.
     */
    private void sendE(){
        View sendView = findViewById(R.id.right2);
        sendView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    View btn = findViewById(R.id.right2);
                    btn.getBackground().setAlpha(100);//设置透明度0~255，0为全透明
                    String str = "E";
                    writeCmd(str.getBytes());

                }
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    View btn = findViewById(R.id.right2);
                    btn.getBackground().setAlpha(255);//设置透明度0~255，0为全透明
                    String str = "S";
                    writeCmd(str.getBytes());

                }

                return false;
            }
        });

    }
    /**
     * Release-only: "U" is written when the finger lifts, and nothing is written on press.
     */
    private void sendU(){
        View sendView = findViewById(R.id.sr04);
        sendView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    View btn = findViewById(R.id.sr04);
                    btn.getBackground().setAlpha(100);//设置透明度0~255，0为全透明

                }
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    View btn = findViewById(R.id.sr04);
                    btn.getBackground().setAlpha(255);//设置透明度0~255，0为全透明
                    String str = "U";
                    writeCmd(str.getBytes());

                }

                return false;
            }
        });

    }

    /**
     * Release-only like sendU, writing "Y".
     */
    private void sendY() {

        View sendView = findViewById(R.id.sound);
        sendView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    View btn = findViewById(R.id.sound);
                    btn.getBackground().setAlpha(100);//设置透明度0~255，0为全透明

                }
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    View btn = findViewById(R.id.sound);
                    btn.getBackground().setAlpha(255);//设置透明度0~255，0为全透明
                    String str = "Y";
                    writeCmd(str.getBytes());

                }

                return false;
            }
        });

    }
    /**
     * Release-only, writing "X".
     */
    private void sendX() {

        View sendView = findViewById(R.id.track);
        sendView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    View btn = findViewById(R.id.track);
                    btn.getBackground().setAlpha(100);//设置透明度0~255，0为全透明

                }
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    View btn = findViewById(R.id.track);
                    btn.getBackground().setAlpha(255);//设置透明度0~255，0为全透明
                    String str = "X";
                    writeCmd(str.getBytes());

                }

                return false;
            }
        });

    }

    /**
     * Gives the listen button the pressed-alpha feedback only; it writes no command.
     */
    private void listener() {

        View scanView = findViewById(R.id.listen);
        scanView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    View btn = findViewById(R.id.listen);
                    btn.getBackground().setAlpha(100);//设置透明度0~255，0为全透明
                }
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    View btn = findViewById(R.id.listen);
                    btn.getBackground().setAlpha(255);//设置透明度0~255，0为全透明
                }

                return false;
            }
        });


    }

    /**
     * The sensor toggle also calls this directly to stop orientation events.
     */
    protected void onPause() {
        super.onPause();
        sManager.unregisterListener(this);//取消注册
    }

    /**
     * The sensor toggle also calls this directly to start orientation events again.
     */
    protected void onResume() {
        super.onResume();

        // The listener is registered on every resume at SENSOR_DELAY_UI. Readings only drive the
        // display and the car while sensorEnabled is 1.
        sManager.registerListener(this, mSensorOrientation, SensorManager.SENSOR_DELAY_UI);
    }

    /**
     * Wires the sensor toggle button, which switches tilt control on and off.
     */
    private void xyz() {
        //绑定按钮控件
        final Button sensorButton = findViewById(R.id.xyz);

        //为按钮绑定事件响应函数
        sensorButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // After this block toggleCount only ever holds 0 or 1. Odd presses register the
                // orientation listener through onResume and set sensorEnabled. Even presses
                // unregister it through onPause and clear it.
                toggleCount++;//自加1

                // Wraps the counter so that it alternates 1, 0, 1, 0 on successive presses.
                if (toggleCount == 2) {
                    toggleCount = 0; //toggleCount恢复原始值为0
                }
                // 当为1的时候（开启关闭传感器功能）
                if (toggleCount == 1) {
                    // onResume registers the listener again. sensorEnabled is then set, so the
                    // next event both shows values and drives the car.
                    onResume();
                    sensorEnabled = 1;
                } else {
                    onPause();
                    sensorEnabled = 0;
                }
            }
        });

    }

    /**
     * Caches the three readout TextViews that onSensorChanged writes to. It runs in onCreate,
     * before any listener is registered.
     */
    private void bindViews() {
        tv_azimuth = findViewById(R.id.Azimuth);
        tv_tilt = findViewById(R.id.Tilt);
        tv_roll = findViewById(R.id.Roll);
    }

    //重载onSensorChanged方法
    public void onSensorChanged(SensorEvent event) {
        // Events can arrive while the flag is 0, because onResume registers the listener on every
        // resume; those events only reset the labels.
        if (sensorEnabled == 1) {
            // set
            tv_azimuth.setText("Azimuth：" + Math.round(event.values[0] * 100) / 100f);
            tv_tilt.setText("Tilt：" + Math.round(event.values[1] * 100) / 100f);
            tv_roll.setText("Roll：" + Math.round(event.values[2] * 100) / 100f);

            // 获取传感器返回值（方位角、俯仰角、倾斜角）
            Azimuth = Math.round(event.values[0] * 100) / 100f;
            Tilt = Math.round(event.values[1] * 100) / 100f;
            Roll = Math.round(event.values[2] * 100) / 100f;

            // control
            // 发送字符 提供给硬件端做相应处理，每次状态变化只发送一次
            if (Tilt > 20) {
                forwardStopSent = 0;
                // The latch holds 0 or 1 and the body raises it to 1, so this loop runs at most
                // once, like an if.
                while (forwardCommandSent < 1) {
                    String str = "F";
                    writeCmd(str.getBytes());
                    forwardCommandSent++;
                }
            } else {
                // Clearing the command latch means "F" is sent again the next time Tilt goes above
                // 20.
                forwardCommandSent = 0;
                while (forwardStopSent < 1) {
                    String str = "S";
                    writeCmd(str.getBytes());
                    // Clearing all four command latches after any "S" lets every direction whose
                    // condition still holds send its command again on the next event.
                    forwardCommandSent = backCommandSent = leftCommandSent = rightCommandSent = 0;
                    forwardStopSent++;
                }
            }

            // Tilt from -25 to 20 inclusive counts as neither forward nor back; for example, Tilt
            // -10 takes both else branches.
            if (Tilt < -25) {
                backStopSent = 0;
                while (backCommandSent < 1) {
                    String str = "B";
                    writeCmd(str.getBytes());
                    backCommandSent++;
                }
            } else {
                backCommandSent = 0;
                while (backStopSent < 1) {
                    String str = "S";
                    writeCmd(str.getBytes());
                    forwardCommandSent = backCommandSent = leftCommandSent = rightCommandSent = 0;
                    backStopSent++;
                }
            }

            // Roll from -25 to 25 inclusive is neutral on this axis. Roll 30 sends "L" once, and
            // Roll -30 takes the next block's "R".
            if (Roll > 25) {
                leftStopSent = 0;
                while (leftCommandSent < 1) {
                    String str = "L";
                    writeCmd(str.getBytes());
                    leftCommandSent++;
                }
            } else {
                leftCommandSent = 0;
                while (leftStopSent < 1) {
                    String str = "S";
                    writeCmd(str.getBytes());
                    forwardCommandSent = backCommandSent = leftCommandSent = rightCommandSent = 0;
                    leftStopSent++;
                }
            }

            // Right uses the same latch pattern as left with the opposite sign. Roll of exactly
            // -25 is still neutral because the test is strict.
            if (Roll < -25) {
                rightStopSent = 0;
                while (rightCommandSent < 1) {
                    String str = "R";
                    writeCmd(str.getBytes());
                    rightCommandSent++;
                }
            } else {
                rightCommandSent = 0;
                while (rightStopSent < 1) {
                    String str = "S";
                    writeCmd(str.getBytes());
                    forwardCommandSent = backCommandSent = leftCommandSent = rightCommandSent = 0;
                    rightStopSent++;
                }
            }
        } else {
            //传感器关闭时只显示名称
            tv_azimuth.setText("Azimuth");
            tv_tilt.setText("Tilt");
            tv_roll.setText("Roll");
        }
    }

    /**
     * Accuracy changes are ignored; only value updates matter here.
     */
    public void onAccuracyChanged(Sensor sensor, int accuracy) {


    }
    /**
     * Wires the disconnect button. A click disconnects the current GATT and resets the button
     * colours; the callback's STATE_DISCONNECTED branch then closes the connection and clears
     * characteristic.
     */
    private void disconnect(){
        View sendView = findViewById(R.id.disconnect);
        sendView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Depends on connectBle having run, since the button is enabled only there.
                mBluetoothGatt.disconnect();
                Button disconnect = findViewById(R.id.disconnect);
                disconnect.setEnabled(false);
                // Grey marks the disconnect button as inactive. The scan button goes back to blue,
                // the colour that connectBle replaces with green.
                disconnect.setTextColor(Color.parseColor("#808080"));

                Button scanView = findViewById(R.id.scan);
                scanView.setTextColor(Color.parseColor("#00BFFF"));
            }
        });
    }

    /**
     * 蓝牙初始化
     */
    private void initBlueTooth() {
        // 初始化蓝牙适配器
        BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        // If there is no BluetoothManager, nothing is started, but the list adapter below is still
        // created.
        if (bluetoothManager != null) {
            bluetoothAdapter = bluetoothManager.getAdapter();
            if (bluetoothAdapter != null) {
                // 判断蓝牙开启没，没开启弹出对话框提示用户开启
                if (!bluetoothAdapter.isEnabled()) {
                    // A disabled adapter triggers the system enable prompt. Scanning then starts
                    // from onActivityResult or from the STATE_ON broadcast.
                    openBle();
                } else {
                    Toast.makeText(this, "蓝牙已打开", Toast.LENGTH_SHORT).show();
                    // Bluetooth is already enabled, so the scan starts right away.
                    scanLeDevice(true);
                }
            } else {
                // Having no adapter at all also leads to the enable prompt.
                openBle();
            }
        }
        // The adapter wraps the same list the scan callback fills, so a refresh shows every device
        // found so far. This adapter exists only after initBlueTooth has run, which waits for the
        // location permission.
        adapter = new device(bluetoothDeviceArrayList, this);
    }

    /**
     * 打开蓝牙
     */
    private void openBle() {
        // Opens the system dialog that asks to turn Bluetooth on. Its answer comes back in
        // onActivityResult with REQUEST_ENABLE_BT.
        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
    }

    /**
     * 扫描设备
     *
     * @param enable
     */
    private void scanLeDevice(final boolean enable) {
        // true starts a scan that stops itself after SCAN_PERIOD; false stops the scan at once and
        // is used when the adapter is turning off.
        if (enable) {
            // SCAN_PERIOD 后自动停止扫描
            mScanning = true;
            bluetoothAdapter.startLeScan(mLeScanCallback);
            // Handler() binds to the calling thread's looper, here the main thread, so the stop
            // runs there 10000 ms later.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mScanning = false;
                    bluetoothAdapter.stopLeScan(mLeScanCallback);
                }
            }, SCAN_PERIOD);

        } else {
            mScanning = false;
            bluetoothAdapter.stopLeScan(mLeScanCallback);

        }
    }

    /**
     * Runs for each advertisement the scan sees, so the same device arrives many times.
     */
    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {

            // Devices that advertise no name are skipped.
            if (device.getName() != null) {
                // contains uses BluetoothDevice.equals, which compares addresses, so each device
                // appears once however often it advertises.
                if (!bluetoothDeviceArrayList.contains(device)) {
                    // The list changes here without notifyDataSetChanged. New entries show after
                    // the next refresh, which comes from the scan button, a service discovery or a
                    // disconnect.
                    bluetoothDeviceArrayList.add(device);
                }
                // Logged for every sighting, including repeats of devices already in the list.
                Log.e(TAG, "scan--" + device.getName());
            }
        }
    };

    /**
     * 连接蓝牙
     *
     * @param bluetoothDevice
     */
    public void connectBle(BluetoothDevice bluetoothDevice) {
        // Stored before the null check, so a null argument clears the current device reference.
        mBluetoothDevice = bluetoothDevice;
        if (bluetoothDevice != null) {
            // autoConnect false asks for a direct connection attempt. Results arrive in
            // bluetoothGattCallback on a background thread.
            mBluetoothGatt = mBluetoothDevice.connectGatt(this, false, bluetoothGattCallback);
            // Kept for releaseResource even after later connections replace mBluetoothGatt.
            bluetoothGattList.add(mBluetoothGatt);
            // The buttons change as soon as the connection is requested, before the link is up.
            // writeCmd still refuses until the characteristic is found.
            Button disconnect = findViewById(R.id.disconnect);
            disconnect.setEnabled(true);
            disconnect.setTextColor(Color.parseColor("#00BFFF"));

            Button scanView = findViewById(R.id.scan);
            // Green scan text and blue disconnect text mark the connected state; the disconnect
            // click restores the opposite colours.
            scanView.setTextColor(Color.parseColor("#008000"));
        }
    }

    /**
     * 手动断开蓝牙连接
     *
     * @param bluetoothDevice
     */
    public void bleDisConnectDevice(BluetoothDevice bluetoothDevice) {
        // Only the current connection is disconnected; closing follows in onConnectionStateChange.
        if (mBluetoothGatt != null) {
            mBluetoothGatt.disconnect();
        }
    }
    public void setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enabled) {
        // Skipped while Bluetooth is not set up or no connection exists.
        if (bluetoothAdapter == null || mBluetoothGatt == null) {
            return;
        }
        // Turns on local delivery of notifications for this characteristic, which then arrive in
        // onCharacteristicChanged.
        mBluetoothGatt.setCharacteristicNotification(characteristic, enabled);

    }
    public BluetoothDevice getmBluetoothDevice() {
        return mBluetoothDevice;
    }

    public BluetoothGattCharacteristic getCharacteristic() {
        return characteristic;
    }

    public void bleWriteReceiveCallback() {
    }


    /**
     * 向蓝牙写入指令
     *
     * @param cmd 指令的字节数组
     */
    protected void writeCmd(byte[] cmd) {
        // characteristic is set only after service discovery on mBluetoothGatt succeeds, so a
        // non-null value means mBluetoothGatt is set too.
        if (characteristic != null) {
            characteristic.setValue(cmd);
            // true only means the write was started; the finished write is reported in
            // onCharacteristicWrite. false means the stack did not start it, and the command is
            // not retried.
            if (mBluetoothGatt.writeCharacteristic(characteristic)) {
                Log.e(TAG, "写入成功");
            } else {
                Log.e(TAG, "写入失败");
            }

        } else {
            // Shown for every command while unconnected, including each tilt command.
            Toast.makeText(this, "蓝牙未连接", Toast.LENGTH_SHORT).show();
        }


    }


    /**
     * These callbacks arrive on a Bluetooth binder thread, not the UI thread, so list refreshes go
     * through adapterFreshHandler.
     */
    private BluetoothGattCallback bluetoothGattCallback = new BluetoothGattCallback() {
        @Override
        public void onPhyUpdate(BluetoothGatt gatt, int txPhy, int rxPhy, int status) {
            super.onPhyUpdate(gatt, txPhy, rxPhy, status);
        }

        @Override
        public void onPhyRead(BluetoothGatt gatt, int txPhy, int rxPhy, int status) {
            super.onPhyRead(gatt, txPhy, rxPhy, status);
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            super.onConnectionStateChange(gatt, status, newState);
            // Service discovery must finish before the characteristic can be looked up; the result
            // arrives in onServicesDiscovered.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                Log.e(TAG, "onConnectionStateChange 蓝牙连接");
                gatt.discoverServices();

            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                Log.e(TAG, "onConnectionStateChange 蓝牙断连");
                //断连后需要释放设备
                if (mBluetoothDevice != null) {
                    // close releases this client, so reconnecting needs a new connectBle call that
                    // opens a fresh BluetoothGatt. Nulling characteristic makes writeCmd report
                    // that nothing is connected.
                    gatt.close();
                    characteristic = null;
                    // Refreshes the device list on the main thread.
                    adapterFreshHandler.sendEmptyMessage(0);
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            super.onServicesDiscovered(gatt, status);
            if (status == BluetoothGatt.GATT_SUCCESS) {
                Log.e(TAG, "onServicesDiscovered 蓝牙连接正常");
                // Looks up the service by its full 128-bit UUID; getService returns null when the
                // device does not have it.
                BluetoothGattService service = gatt.getService(UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb"));
                // A device without FFE0 or FFE1 leaves characteristic null, so it counts as not
                // connected.
                characteristic = service == null ? null : service.getCharacteristic(UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb"));
                if (characteristic == null) {
                    return;
                }
                // The read result arrives in onCharacteristicRead, which only logs it.
                gatt.readCharacteristic(characteristic);
                setCharacteristicNotification(characteristic, true);

                // Refreshes the list once the link is ready for writes.
                adapterFreshHandler.sendEmptyMessage(0);
            } else {
                Log.e(TAG, "onServicesDiscovered 蓝牙连接失败");
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicRead(gatt, characteristic, status);
            Log.e(TAG, "callback characteristic read status " + status + " in thread " + Thread.currentThread());
            if (status == BluetoothGatt.GATT_SUCCESS) {
                Log.e(TAG, "read value: " + characteristic.getValue());
            }

        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);
            // Logs the bytes just written as hex, one entry per completed write.
            Log.e(TAG,"write value: " + FormatUtil.bytesToHexString(characteristic.getValue()));

        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicChanged(gatt, characteristic);
            Log.e(TAG,"接收："+FormatUtil.bytesToHexString(characteristic.getValue()));
            // Data pushed by the device is logged here, and then bleWriteReceiveCallback is
            // called.
            bleWriteReceiveCallback();

        }
    };


    /**
     * Created on the main thread while the activity is constructed, so handleMessage runs there,
     * and notifyDataSetChanged runs on the UI thread even when the message comes from a GATT
     * callback.
     */
    private Handler adapterFreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message contents are ignored; every message means refresh the list.
            adapter.notifyDataSetChanged();
        }
    };

    /**
     * 打开或者关闭蓝牙后的回调
     *
     * @param requestCode The integer request code originally supplied to
     *                    startActivityForResult(), allowing you to identify who this
     *                    result came from.
     * @param resultCode  The integer result code returned by the child activity
     *                    through its setResult().
     * @param data        An Intent, which can return result data to the caller
     *                    (various data can be attached to Intent "extras").
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a confirmed enable from openBle starts a scan; a refusal leaves Bluetooth off.
        if (resultCode == RESULT_OK && requestCode == REQUEST_ENABLE_BT) {
            scanLeDevice(true);


        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Every GATT ever opened is disconnected and closed before the receiver is removed.
        releaseResource();
        // Pairs with registerBleListenerReceiver in onCreate.
        unregisterReceiver(bleListenerReceiver);
    }

    /**
     * 释放连接过的设备资源
     */
    private void releaseResource() {
        Log.e(TAG, "断开蓝牙连接，释放资源");
        // Walks the whole history list, not just the current connection.
        for (BluetoothGatt bluetoothGatt : bluetoothGattList) {
            if (bluetoothGatt != null) {
                bluetoothGatt.disconnect();
                bluetoothGatt.close();
            }
        }
    }

    /**
     * 更新蓝牙状态
     *
     * @param intent
     */
    private void showBleStateChange(Intent intent) {
        String action = intent.getAction();
        BluetoothDevice bleDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
        Log.e(TAG, "蓝牙监听广播…………………………" + action);
        // For the current device, the ACL branches only log; connection state itself is tracked by
        // the GATT callback.
        if (mBluetoothDevice != null && mBluetoothDevice.equals(bleDevice)) {
            Log.e(TAG, "收到广播-->是当前连接的蓝牙设备");
            if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {
                Log.e(TAG, "广播 蓝牙已经连接");

            } else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
                //设备断连
                Log.e(TAG, "广播 蓝牙断开连接");

            }
        } else {
            Log.e(TAG, "收到广播-->不是当前连接的蓝牙设备");
        }

        //蓝牙适配器的状态监听
        // Before initBlueTooth has run there is no adapter to scan with or list to clear.
        if (adapter != null && BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
            // ERROR is the fallback when the extra is absent. It matches no case, so the broadcast
            // is ignored.
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
            switch (state) {
                case BluetoothAdapter.STATE_OFF:
                    Log.e(TAG, "STATE_OFF 蓝牙关闭");
                    // Bluetooth is off: the device list is cleared and every connection is
                    // released.
                    adapter.clear();


                    releaseResource();

                    break;
                case BluetoothAdapter.STATE_TURNING_ON:
                    Log.e(TAG, "STATE_TURNING_ON 蓝牙正在开启");

                    break;
                case BluetoothAdapter.STATE_ON:
                    Log.d(TAG, "STATE_ON 蓝牙开启");
                    // Bluetooth has come on, for example after openBle, so a new scan starts.
                    scanLeDevice(true);
                    break;
                case BluetoothAdapter.STATE_TURNING_OFF:
                    Log.e(TAG, "STATE_TURNING_OFF 蓝牙正在关闭");
                    // Stops the scan before the adapter goes down.
                    scanLeDevice(false);
                    break;
                default:
                    break;
            }

        }


    }


    /**
     * 注册蓝牙状态监听广播
     */
    private BroadcastReceiver bleListenerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Runs on the main thread for each matching broadcast.
            showBleStateChange(intent);
        }
    };

    /**
     * Registers for adapter state changes and ACL link events. Called from onCreate and undone in
     * onDestroy.
     */
    private void registerBleListenerReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        registerReceiver(bleListenerReceiver, intentFilter);


    }


}
