/*
 * Registration screen that collects a worker's details and an optional gallery photo and saves
 * them through a stored procedure. On success it stores the returned member ID in the "UINFO"
 * preferences and opens the dashboard. A photo pick starts in onClick and ends in
 * onActivityResult, which decodes the image, halves it, shows it and keeps a JPEG Base64 copy in
 * encodedImg. SaveMember checks the required fields and hands them, with encodedImg, to RegClass,
 * which binds them to the procedure off the main thread. A null result from the task means
 * success, and any string it returns is error text.
 */
package com.jalnetec.ashoksoftware.laddumitai;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Types;

public class WorkerRegister extends AppCompatActivity implements View.OnClickListener {
    /**
     * Request code sent with the gallery intent; onActivityResult handles only results that carry
     * this value.
     */
    public static final int RESULT_LOAD_IMAGE = 1;
    Button btnSelImg, btnSave;
    byte[] byteArray;
    ImageView imgView;
    EditText MemAdhar, MemName, MembPwd, MemMobi, MemExp, MemCat, MemAdd;
    SharedPreferences shp;
    Connection connect;
    ProgressDialog progress;
    /**
     * Starts empty, so a registration without a photo sends an empty string, which RegClass
     * replaces with the text "NULL"; each newly picked image overwrites it.
     */
    String encodedImg = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Worker Register");
        setContentView(R.layout.activity_worker_register);
        progress = new ProgressDialog(this);
        progress.setTitle("Saving");
        progress.setMessage("Please wait...");
        progress.setCancelable(false);
        btnSelImg = (Button) findViewById(R.id.btnSelImg);
        btnSave = (Button) findViewById(R.id.btnSave);
        imgView = (ImageView) findViewById(R.id.imgSelected);
        btnSelImg.setOnClickListener(this);
        btnSave.setOnClickListener(this);
        MemName = (EditText) findViewById(R.id.txtName);
        MembPwd = (EditText) findViewById(R.id.txtPwd);
        MemMobi = (EditText) findViewById(R.id.txtPhno);
        MemExp = (EditText) findViewById(R.id.txtExp);
        MemCat = (EditText) findViewById(R.id.txtCategory);
        MemAdd = (EditText) findViewById(R.id.txtAdd);
        shp = getSharedPreferences("UINFO", MODE_PRIVATE);

    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btnSelImg) {
            // The picker opens only when external storage is mounted; otherwise the tap does
            // nothing and shows no message.
            if (android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)
                    && !android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_CHECKING)) {
                Intent intGalary = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intGalary, RESULT_LOAD_IMAGE);

            }
        }
        if (view.getId() == R.id.btnSave)
        {
            SaveMember();
        }
    }

    public void SaveMember()
    {
        String Mname = MemName.getText().toString();
        String Pwd = MembPwd.getText().toString();
        String Mobi = MemMobi.getText().toString();
        String Exp = MemExp.getText().toString();
        String Cat = MemCat.getText().toString();
        String Add = MemAdd.getText().toString();

        // Name, mobile and password are required and checked in that order, and only the first
        // missing one is reported; experience, category and address may be blank and are handled
        // in RegClass.
        if (Mname.trim().equals(""))
            Toast.makeText(this, "Please enter Full name", Toast.LENGTH_LONG).show();
        else if (Mobi.trim().equals(""))
            Toast.makeText(this, "Please enter mobile number", Toast.LENGTH_LONG).show();
        else if (Pwd.trim().equals(""))
            Toast.makeText(this, "Please enter Password", Toast.LENGTH_LONG).show();
        else
             new RegClass().execute(Mname, Pwd, Mobi, Exp, Cat, Add, encodedImg);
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores other request codes, a cancelled pick and a missing Intent.
        if (requestCode == RESULT_LOAD_IMAGE && resultCode == RESULT_OK && null != data) {
            Bitmap orgBitmap = null;
            Uri selImg = data.getData();

            // try-with-resources closes the stream; an IOException leaves orgBitmap null, so
            // nothing below runs and encodedImg keeps its previous value.
            try (InputStream imgStream = getContentResolver().openInputStream(selImg)) {
                orgBitmap = BitmapFactory.decodeStream(imgStream);
            } catch (IOException e) {
            }

            if (orgBitmap != null) {
                // The shown image is halved on each side and truncated to whole pixels, for
                // example 1001 by 800 becomes 500 by 400.
                imgView.setImageBitmap(Bitmap.createScaledBitmap(orgBitmap, (int) (orgBitmap.getWidth() * 0.5),
                        (int) (orgBitmap.getHeight() * 0.5), false));
                try {
                    // The bitmap is read back from the view, so the stored copy is the halved
                    // image, not the original.
                    Bitmap img = ((BitmapDrawable) imgView.getDrawable()).getBitmap();
                    ByteArrayOutputStream boutStream = new ByteArrayOutputStream();

                    // Compressed as JPEG at quality 90, then Base64-encoded with DEFAULT flags,
                    // which insert line breaks into the output.
                    img.compress(Bitmap.CompressFormat.JPEG, 90, boutStream);
                    byteArray = boutStream.toByteArray();
                    encodedImg = Base64.encodeToString(byteArray, Base64.DEFAULT);

                } catch (Exception e) {
                }
            }
        }
    }

    public class RegClass extends AsyncTask<String, String, String> {

        String Query;

        @Override
        protected void onPostExecute(String s) {
            // A non-null result is error text; it is shown and the form keeps its contents so the
            // user can try again.
            if (s != null) {
                progress.dismiss();
                Toast.makeText(WorkerRegister.this, s, Toast.LENGTH_LONG).show();
                return;
            }
            Toast.makeText(WorkerRegister.this, "Registered successfully", Toast.LENGTH_SHORT).show();
            progress.dismiss();
            MemName.setText("");
            MembPwd.setText("");
            MemMobi.setText("");
            MemExp.setText("");
            MemCat.setText("");
            MemAdd.setText("");
            // The fields are cleared before the dashboard opens, and this activity is not
            // finished, so it stays on the back stack.
            Intent i = new Intent(WorkerRegister.this, WorkerDashboard.class);
            startActivity(i);
        }

        @Override
        protected void onPreExecute() {
            progress.show();
        }

        @Override
        protected String doInBackground(String... args) {

            try {
                connect = DbConnection.ConnectionHelper();
                if (connect == null) {
                    return "Sorry failed to connect database please check your network connection";
                } else {
                    // empty text fields are passed as the string 'NULL', empty experience and category as SQL NULL
                    Query = "EXEC sp_lm_member_save ?, ?, ?, 'NULL', ?, 'NULL', 'W', ?, ?, ?";
                    // The seven placeholders are, in order, name, password, mobile, address,
                    // photo, experience and category; the two quoted 'NULL' values and 'W' are
                    // fixed literals in the call.
                    PreparedStatement st = connect.prepareStatement(Query);
                    st.setString(1, args[0]);
                    st.setString(2, args[1]);
                    st.setString(3, args[2]);
                    // A blank address is sent as the four-letter text "NULL", not as SQL NULL.
                    if (!args[5].trim().equals(""))
                        st.setString(4, args[5]);
                    else
                        st.setString(4, "NULL");
                    // The test is on args[6] but the bound value is the encodedImg field;
                    // SaveMember passes encodedImg as the seventh argument, so both start as the
                    // same string.
                    if (!args[6].trim().equals(""))
                        st.setString(5, encodedImg);
                    else
                        st.setString(5, "NULL");
                    // Unlike address and photo, a blank experience or category is sent as a real
                    // SQL NULL.
                    if (!args[3].trim().equals(""))
                        st.setString(6, args[3]);
                    else
                        st.setNull(6, Types.VARCHAR);

                    if (!args[4].trim().equals(""))
                        st.setString(7, args[4]);
                    else
                        st.setNull(7, Types.VARCHAR);
                    ResultSet rs = st.executeQuery();

                        // Each returned row overwrites "MID", so the last row's MemberID is the
                        // one kept; if no row comes back, "MID" keeps whatever value it had
                        // before.
                        while (rs.next())
                        {
                            SharedPreferences.Editor editor = shp.edit();
                            editor.putString("MID", rs.getString("MemberID"));
                            editor.commit();
                        }
                }
            } catch (Exception ex) {
                // The exception text is returned as the error message, and the finally block still
                // closes the connection.
                return ex.toString();
            } finally {
                DbConnection.close(connect);
            }
            return null;
        }
    }
}
