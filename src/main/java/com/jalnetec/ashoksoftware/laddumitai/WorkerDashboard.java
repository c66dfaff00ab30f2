/*
 * Menu screen reached after login or registration. Its buttons open the profile and workers list
 * screens, and a back press asks for confirmation before closing the app.
 */
package com.jalnetec.ashoksoftware.laddumitai;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

public class WorkerDashboard extends AppCompatActivity implements View.OnClickListener {
    Button btnViewProf, btnWorkList, btnOwnerList;

    @Override
    public void onBackPressed() {
        // Back does not return to the previous screen; it opens a confirmation whose OK button
        // ends the app.
        alertView("Are you sure you want to logout");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("My Dashboard");
        setContentView(R.layout.activity_worker_dashboard);
        btnViewProf = (Button) findViewById(R.id.btnViewProfile);
        btnWorkList = (Button) findViewById(R.id.btnWorkerList);
        btnOwnerList = (Button) findViewById(R.id.btnOwnerList);

        btnViewProf.setOnClickListener(this);
        btnWorkList.setOnClickListener(this);
        btnOwnerList.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Only the profile and worker list ids start a screen; the owner list button has a
        // listener but matches neither check.
        if (view.getId() == R.id.btnViewProfile) {
            Intent i = new Intent(this, WorkerDetails.class);
            startActivity(i);
        }
        if (view.getId() == R.id.btnWorkerList) {
            Intent i = new Intent(this, WorkersList.class);
            startActivity(i);
        }
    }

    private void alertView(String message) {
        final AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        // A null listener makes Cancel just dismiss the dialog and leave the dashboard open.
        dialog.setNegativeButton("Cancel", null);
        dialog.setTitle("Alert")
                .setMessage(message)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialoginterface, int i) {
                        // OK first sends the user to the home screen, then finishes this activity
                        // and exits the process, so the app closes instead of falling back to the
                        // login screen.
                        Intent intent = new Intent(Intent.ACTION_MAIN);
                        intent.addCategory(Intent.CATEGORY_HOME);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                        System.exit(0);
                    }
                })
                .show();
    }
}
