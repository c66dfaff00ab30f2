/*
 * Login screen that checks a username and password against a database through a stored procedure.
 * On a match it stores the returned member ID in the "UINFO" preferences and opens the worker
 * dashboard. Button taps go through onClick, and doLogin checks the two fields on the UI thread
 * before handing them to LoginClass. LoginClass queries in doInBackground, off the main thread,
 * and shows the outcome in onPostExecute. The progress dialog and the connect field are shared
 * between the activity and the task.
 */
package com.jalnetec.ashoksoftware.laddumitai;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    Button btnLogin, btnWorkReg, btnOwnReg;
    EditText eUser, ePwd;
    ProgressDialog progress;
    SharedPreferences shp;

    @Override
    public void onBackPressed() {
        // Finishing the activity and then calling System.exit ends the whole process, so pressing
        // back on the login screen closes the app instead of returning to an earlier screen.
        finish();
        System.exit(0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // One non-cancelable progress dialog is created here and reused by every LoginClass run:
        // onPreExecute shows it and onPostExecute dismisses it.
        progress = new ProgressDialog(this);
        progress.setTitle("Loading");
        progress.setMessage("Please wait...");
        progress.setCancelable(false);
        btnLogin = (Button) findViewById(R.id.btnLogin);
        btnWorkReg = (Button) findViewById(R.id.btnWorkReg);
        btnOwnReg = (Button) findViewById(R.id.btnOwnerReg);
        eUser = (EditText) findViewById(R.id.txtUname);
        ePwd = (EditText) findViewById(R.id.txtPwd);
        // A successful login writes the member ID into the "UINFO" file under "MID", and
        // WorkerDetails reads it back from the same file.
        shp = getSharedPreferences("UINFO", MODE_PRIVATE);

        btnLogin.setOnClickListener(this);
        btnWorkReg.setOnClickListener(this);
        btnOwnReg.setOnClickListener(this);
    }

    /**
     * LoginClass opens this connection in doInBackground and closes it in its finally block.
     */
    Connection connect;

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnLogin:
                doLogin();
                break;
            case R.id.btnWorkReg:
                // Navigate to worker registration screen
                NavigateToWorkerRegister();
                break;
            case R.id.btnOwnerReg:
                // The owner button only shows a toast and opens no screen.
                Toast.makeText(this, "Owner button clicked", Toast.LENGTH_LONG).show();
                break;
        }
    }

    public void NavigateToWorkerRegister() {
        Intent i = new Intent(this, WorkerRegister.class);
        startActivity(i);
    }

    public void doLogin() {
        String sUname = eUser.getText().toString();
        String sPwd = ePwd.getText().toString();
        // Trim is used only for the emptiness check, so input made only of spaces counts as
        // missing, while the untrimmed text is what gets sent to the query.
        if (sUname.trim().equals(""))
            Toast.makeText(this, "Please enter Username", Toast.LENGTH_LONG).show();
        else if (sPwd.trim().equals(""))
            Toast.makeText(this, "Please enter Password", Toast.LENGTH_LONG).show();
        else
            new LoginClass().execute(sUname, sPwd);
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

    // Login here
    public class LoginClass extends AsyncTask<String, String, String> {
        /**
         * Becomes true only when the procedure returns at least one row; onPostExecute uses it to
         * choose between opening the dashboard and showing the alert.
         */
        Boolean isSucc = false;
        String result = "";

        @Override
        protected void onPreExecute() {
            progress.show();
        }

        @Override
        protected void onPostExecute(String s) {
            progress.dismiss();
            // On success the dashboard is started and then the fields are cleared, so they are
            // empty if the user comes back to this screen.
            if (isSucc) {
                Toast.makeText(MainActivity.this, s, Toast.LENGTH_LONG).show();
                Intent i = new Intent(MainActivity.this, WorkerDashboard.class);
                startActivity(i);
                eUser.setText("");
                ePwd.setText("");
            } else {
                alertView(s);
            }
        }

        @Override
        protected String doInBackground(String... args) {
            try {
                connect = DbConnection.ConnectionHelper();
                if (connect == null) {
                    result = "Sorry failed to connect database please check your network connection";
                } else {
                    // The username and password are bound as the two parameters, and only the
                    // first returned row is read.
                    String Query = "EXEC sp_lm_member_load ?, ?";
                    PreparedStatement stmt = connect.prepareStatement(Query);
                    stmt.setString(1, args[0]);
                    stmt.setString(2, args[1]);
                    ResultSet rs = stmt.executeQuery();
                    if (rs.next()) {
                        SharedPreferences.Editor editor = shp.edit();
                        editor.putString("MID", rs.getString("MemberID"));
                        // commit writes synchronously, which is fine because doInBackground is
                        // already off the main thread, and it stores the ID before onPostExecute
                        // opens the dashboard.
                        editor.commit();
                        isSucc = true;
                        result = "successfully Loged in";
                    } else {
                        isSucc = false;
                        result = "Sorry! Invalid details";
                    }
                }
            } catch (Exception e) {
                // Any failure, including a SQL error, becomes the message text; isSucc is left
                // false, so the alert shows the exception text.
                result = e.toString();
            } finally {
                // Runs on every path, so DbConnection.close is also called with null when the
                // connection could not be opened.
                DbConnection.close(connect);
            }
            return result;
        }
    }

}
