/*
 * Profile screen that loads the logged-in member's record and shows its fields and photo. The
 * record is found by the ID stored under "MID" in the "UINFO" preferences. onCreate wires the
 * views and starts LoadClass, whose doInBackground copies one result row into its own fields off
 * the main thread. onPostExecute then pushes those fields into the views and shows an alert if
 * message was set. The connect field is opened and closed within that one task.
 */
package com.jalnetec.ashoksoftware.laddumitai;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class WorkerDetails extends AppCompatActivity {

    ImageView img;
    TextView tMemID, tName, tMobi, tExp, tMemSince, tAdd, tCat;
    SharedPreferences shp;
    ProgressDialog progress;
    Connection connect;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Worker Details");
        setContentView(R.layout.activity_worker_details);
        progress = new ProgressDialog(this);
        progress.setTitle("Loading");
        progress.setMessage("Please wait...");
        progress.setCancelable(false);
        // This is the same preference file that login and registration write the member ID into.
        shp = getSharedPreferences("UINFO", MODE_PRIVATE);
        img = (ImageView) findViewById(R.id.imgPhoto);
        tMemID = (TextView) findViewById(R.id.lblMemID);
        tName = (TextView) findViewById(R.id.lblMemName);
        tMobi = (TextView) findViewById(R.id.lblMemMobi);
        tExp = (TextView) findViewById(R.id.lblMemExp);
        tMemSince = (TextView) findViewById(R.id.lblMemSince);
        tAdd = (TextView) findViewById(R.id.lblMemAdd);
        tCat = (TextView) findViewById(R.id.lblMemCat);

        new LoadClass().execute();
    }

    private void alertView(String message) {
        new AlertDialog.Builder(this)
                .setTitle("Alert")
                .setMessage(message)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialoginterface, int i) {
                    }
                })
                .show();
    }

    private class LoadClass extends  AsyncTask<Void, Void, Void> {
        /**
         * doInBackground fills these fields and onPostExecute reads them; message stays null on
         * success and holds the error text otherwise.
         */
        String memID, memName, memMobi, memExp, memSince, memAdd, memCat, UserID, message;
        Bitmap bitmap;
        @Override
        protected void onPreExecute() {
            progress.show();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Runs on every outcome; after an early failure the strings and bitmap are still null,
            // so the image and text views end up empty before the alert appears.
            img.setImageBitmap(bitmap);
            tMemID.setText(memID);
            tName.setText(memName);
            tMobi.setText(memMobi);
            tExp.setText(memExp);
            tMemSince.setText(memSince);
            tAdd.setText(memAdd);
            tCat.setText(memCat);
            progress.dismiss();
            if (message != null)
                alertView(message);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                connect = DbConnection.ConnectionHelper();
                if (connect == null) {
                    message = "Sorry failed to connect database please check your network connection";
                } else {
                    // When no ID has been stored, the literal "none" is sent to the procedure as
                    // the member ID.
                    UserID = shp.getString("MID", "none");

                    String Query = "EXEC sp_lm_member_list ?";
                    PreparedStatement stmt = connect.prepareStatement(Query);
                    stmt.setString(1, UserID);
                    ResultSet rs = stmt.executeQuery();
                    if (rs.next()) {
                        // the photo is stored as a Base64 string, or the text "NULL" when absent
                        if (!(rs.getString("BitImage").equals("NULL"))) {
                            // The Base64 text is turned back into bytes and decoded; if they do
                            // not form a valid image, decodeStream returns null and no photo is
                            // shown.
                            byte[] decodedString = Base64.decode(rs.getString("BitImage"), Base64.DEFAULT);
                            InputStream inputStream = new ByteArrayInputStream(decodedString);
                            bitmap = BitmapFactory.decodeStream(inputStream);
                        }
                        memID = rs.getString("MemberID");
                        memName = rs.getString("MemName");
                        memMobi = rs.getString("Mobile");
                        memExp = rs.getString("Experince");
                        memSince = rs.getString("MemSince");
                        memAdd = rs.getString("ContAddress");
                        memCat = rs.getString("MemCategory");
                    } else {
                        message = "Sorry! No details found";
                    }

                }
            } catch (Exception e) {
                // An exception becomes the alert text, and any fields already copied before the
                // failure are still shown.
                message = e.toString();
            } finally {
                // Runs on every path, including when connect is null.
                DbConnection.close(connect);
            }
            return null;
        }
    }
}
