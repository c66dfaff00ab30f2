/*
 * Screen that loads the rows returned by the member list procedure into ModelCust objects off the
 * main thread and shows them under a fixed header in a ListView. onCreate starts showList and then
 * attaches the click listener. The task's results reach the list only in onPostExecute, which runs
 * on the main thread. Tapping a row shows that member's ID in a toast.
 */
package com.jalnetec.ashoksoftware.laddumitai;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public class WorkersList extends AppCompatActivity {

    ListView listView;
    ProgressDialog progress;
    Connection connect;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Workers List");
        setContentView(R.layout.activity_workers_list);
        progress = new ProgressDialog(this);
        progress.setTitle("Loading");
        progress.setMessage("Please wait...");
        progress.setCancelable(false);
        listView = (ListView) findViewById(R.id.listData);
        // doInBackground does not read the empty string argument.
        new showList().execute("");

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // getItemAtPosition accounts for the header row, so position i maps to the right
                // ModelCust; the header was added as not selectable, so tapping it gives no click.
                ModelCust cust = (ModelCust) adapterView.getItemAtPosition(i);
                Toast.makeText(WorkersList.this, "CLICK: " + cust.getMemID(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    public class showList extends AsyncTask<String, String, String> {


        /**
         * doInBackground builds this list and wraps it in the adapter; onPostExecute only attaches
         * the finished adapter.
         */
        List<ModelCust> list = new ArrayList<ModelCust>();
        MyListViewAdapter adapter;

        @Override
        protected void onPreExecute() {
            progress.show();
        }

        @Override
        protected void onPostExecute(String s) {
            if (s != null)
                Toast.makeText(WorkersList.this, s, Toast.LENGTH_LONG).show();
            LayoutInflater inflater = getLayoutInflater();
            // Inflated with the list as parent but not attached to it, then added as a
            // non-selectable header before setAdapter is called.
            ViewGroup header = (ViewGroup) inflater.inflate(R.layout.listcustheader, listView, false);
            listView.addHeaderView(header, null, false);
            listView.setAdapter(adapter);

            progress.dismiss();
        }

        @Override
        protected String doInBackground(String... strings) {

            try {
                connect = DbConnection.ConnectionHelper();
                // Calls the procedure with SQL NULL as its single argument; WorkerDetails calls
                // the same procedure with one member ID.
                String Query = "sp_lm_member_list NULL";
                Statement st = connect.createStatement();
                ResultSet rs = st.executeQuery(Query);

                // Every returned row becomes one ModelCust in list order; the mobile, address and
                // photo columns are not read here.
                while (rs.next()) {
                    ModelCust obj = new ModelCust();
                    obj.setMemID(rs.getString("MemberID"));
                    obj.setName(rs.getString("MemName"));
                    obj.setCategory(rs.getString("MemCategory"));
                    obj.setExp(rs.getString("Experince"));
                    list.add(obj);
                }
                // If an exception is thrown first, adapter stays unset and the returned text is
                // shown as a toast.
                adapter = new MyListViewAdapter(WorkersList.this, list);
            } catch (Exception ex) {
                return ex.toString();
            } finally {
                DbConnection.close(connect);
            }
            return null;
        }
    }
}
