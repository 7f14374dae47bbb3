/*
 * Builds the about screen's one text block in onCreate and shows it in a single TextView. The
 * block holds the app version from AppUtil, then phone details from TelephonyManager, a derived
 * digit code, and a list of android.os.Build fields. The two menu callbacks inflate R.menu.about
 * and consume the settings item without acting on it.
 */
package eltabex.txjiapu;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

public class AboutActivity extends android.support.v7.a.b {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        TextView tvVer = (TextView)findViewById(R.id.tvVersion);
        // The TelephonyManager supplies the SIM serial, which the text shows after the "D" label.
        TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);

        String  DEVICE_ID =tm.getDeviceId();
        String  SIM_SERIAL = tm.getSimSerialNumber();
        String  AND_ID = android.provider.Settings.Secure.getString(this.getContentResolver(),Settings.Secure.ANDROID_ID);

        String  BOARD = android.os.Build.BOARD;
        String  BRAND = android.os.Build.BRAND;
        String  CPU_ABI = android.os.Build.CPU_ABI;
        String  DEVICE = android.os.Build.DEVICE;
        String  DISPLAY = android.os.Build.DISPLAY;
        String  HOST = android.os.Build.HOST;
        String  ID = android.os.Build.ID;
        String  MANUFACTURER = android.os.Build.MANUFACTURER;
        String  MODEL = android.os.Build.MODEL;
        String  PRODUCT = android.os.Build.PRODUCT;
        String  TAGS = android.os.Build.TAGS;
        String  TYPE = android.os.Build.TYPE;
        // These thirteen Build fields feed the derived code below. Because that expression starts
        // with the String "35", each length % 10 is appended as text, not added. For example, a
        // 7-character BOARD and a 12-character BRAND give "3572…".
        String  USER = android.os.Build.USER;
        // "35" followed by 13 digits, one per build field
        String  DEVICEUUID = "35" + BOARD.length() % 10 + BRAND.length() % 10 + CPU_ABI.length() % 10
                + DEVICE.length() % 10 + DISPLAY.length() % 10
                + HOST.length() % 10 + ID.length() % 10
                + MANUFACTURER.length() % 10 + MODEL.length() % 10
                + PRODUCT.length() % 10 + TAGS.length() % 10 + TYPE.length()
                % 10 + USER.length() % 10;


        // The first block is model, serial and release on one comma-separated line, then the SIM
        // serial and the derived code on their own lines.
        String  devInfo = "Product Model: " + MODEL + "," + Build.SERIAL
                + "," + Build.VERSION.RELEASE
                + " \n D " + SIM_SERIAL + "\n C " + DEVICEUUID + "";
        String  devInfo1 = "\n BOARD: "+ android.os.Build.BOARD+",\n BRAND: "+ android.os.Build.BRAND;
        devInfo1 += ",\n DEVICE: "+ android.os.Build.DEVICE+",\n DISPLAY: "+ android.os.Build.DISPLAY;
        devInfo1 += ",\n HARDWARE: "+ android.os.Build.HARDWARE;
        devInfo1 += ",\n HOST: "+ android.os.Build.HOST+",\n ID: "+ android.os.Build.ID;
        devInfo1 += ",\n MANUFACTURER: "+ Build.MANUFACTURER;
        devInfo1 += ",\n VERSION.INCREMENTAL: "+ Build.VERSION.INCREMENTAL;
        devInfo1 += ",\n VERSION.SDK: "+ Build.VERSION.SDK;
        devInfo1 += ",\n VERSION.SDK_INT: "+ Build.VERSION.SDK_INT;
        // The version line comes first, then a blank line, then both device blocks, all in the one
        // TextView.
        tvVer.setText("版本：" + AppUtil.getVersionName(this) + "\n\n"
                + devInfo + "\n" + devInfo1);

    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.about, menu);
        // Returning true lets the inflated about menu be displayed.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        // Items other than action_settings, including Home/Up, go to the superclass.
        return super.onOptionsItemSelected(item);
    }
}
