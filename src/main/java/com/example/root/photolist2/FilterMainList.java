/*
 * Edits the WHERE clause text that MainActivity keeps in the static CurSqlWhere. onCreate reads
 * the current name and number terms back out of that string into the text fields. Apply rebuilds
 * the clause from scratch: always (deleted = 0), a LIKE term for each non-empty field, and for
 * three of the four date choices a create_timestamp window. Cancel resets the clause to (deleted =
 * 0) alone. This screen only changes the string and runs no query itself.
 */
package com.example.root.photolist2;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class FilterMainList extends Activity {

    private static Globals glb;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.filter_main_list);

        // Each list gets its "all" entry added last, after the names that get_area_list and
        // get_obj_list return.
        glb = new Globals();
        List<String> list_area = glb.get_area_list();
        list_area.add("Все районы");
        String[] arr_area = new String[list_area.size()];
        list_area.toArray(arr_area);

        List<String> list_obj = glb.get_obj_list();
        list_obj.add("Все объекты");
        String[] arr_obj = new String[list_obj.size()];
        list_obj.toArray(arr_obj);

        final EditText ed_fltr_cplx_name = (EditText) findViewById(R.id.ed_fltr_cplx_name);
        final EditText ed_fltr_cplx_number = (EditText) findViewById(R.id.ed_fltr_cplx_number);

        // если присутствует имя комплекса в фильтре
        if (MainActivity.CurSqlWhere.indexOf("name like") > 0) {
            // The test above needs an index greater than 0; a clause built by Apply starts with
            // (deleted = 0), so a name term is never at index 0.
            String input = MainActivity.CurSqlWhere;
            // The greedy prefix finds the last "name like '%...%'" and keeps the text between the
            // percent signs, up to the first "%'", so a value may hold a % itself. Doubled quotes
            // are then undone, so "Lake''s" becomes "Lake's".
            String name = input.replaceFirst(".*name like '%(.*?)%'.*$", "$1");
            ed_fltr_cplx_name.setText(name.replace("''", "'"));
        }

        // если присутствует номер комплекса в фильтре
        if (MainActivity.CurSqlWhere.indexOf("number like") > 0) {
            String input = MainActivity.CurSqlWhere;
            // Same extraction for the number term, e.g. "(deleted = 0)  AND (number like '%12%') "
            // yields 12.
            String name = input.replaceFirst(".*number like '%(.*?)%'.*$", "$1");
            ed_fltr_cplx_number.setText(name.replace("''", "'"));
        }

        // Positions 0 to 3 match the cases of the switch in Apply, so the order of these entries
        // matters.
        List<String> list_date = new ArrayList<String>();
        list_date.add("сегодня");
        list_date.add("2 дня");
        list_date.add("неделя");
        list_date.add("все");
        String[] arr_date = new String[list_date.size()];
        list_date.toArray(arr_date);
        ArrayAdapter<String> adapter_date = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_dropdown_item, arr_date);
        final Spinner cbDate = (Spinner) findViewById(R.id.spinner_date_filter);
        cbDate.setAdapter(adapter_date);

        Button btnApply = (Button) findViewById(R.id.btn_filter_apply);
        btnApply.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Starting over on each Apply keeps repeated presses from stacking duplicate
                // terms.
                MainActivity.CurSqlWhere = "(deleted = 0) ";
                if (!ed_fltr_cplx_name.getText().toString().equals("")) {
                    // Quotes are doubled so the text stays inside the SQL literal, and the
                    // surrounding % signs make it a substring match; a % or _ the user types also
                    // acts as a LIKE wildcard.
                    MainActivity.CurSqlWhere = MainActivity.CurSqlWhere + " AND (name like '%"+ed_fltr_cplx_name.getText().toString().replace("'", "''")+"%') ";
                }
                if (!ed_fltr_cplx_number.getText().toString().equals("")) {
                    MainActivity.CurSqlWhere = MainActivity.CurSqlWhere + " AND (number like '%"+ed_fltr_cplx_number.getText().toString().replace("'", "''")+"%') ";
                }

                Spinner cbDate = (Spinner) findViewById(R.id.spinner_date_filter);
                int n = cbDate.getSelectedItemPosition();
                // Both bounds are Unix seconds and are compared to create_timestamp as such.
                long beg = 0 , end = 0;
                switch(n)  {
                    case 0: // сегодня
                        // Window from 24 hours back to 5 hours ahead: with now = 1,000,000 s, beg
                        // = 1,000,000 − 86,400 = 913,600 and end = 1,000,000 + 18,000 = 1,018,000.
                        beg = System.currentTimeMillis()/1000L-60*60*24;
                        end = System.currentTimeMillis()/1000L+60*60*5;
                        MainActivity.CurSqlWhere = MainActivity.CurSqlWhere + " AND (create_timestamp BETWEEN " + beg + " AND " + end + ") ";
                        break;
                    case 1: // 2 дня
                        // Same 5-hour margin ahead, but going back 2 × 86,400 = 172,800 seconds.
                        beg = System.currentTimeMillis()/1000L-60*60*24*2;
                        end = System.currentTimeMillis()/1000L+60*60*5;
                        MainActivity.CurSqlWhere = MainActivity.CurSqlWhere + " AND (create_timestamp BETWEEN " + beg + " AND " + end + ") ";
                        break;
                    case 2: // неделя
                        // Going back 7 × 86,400 = 604,800 seconds; the product still fits in an
                        // int.
                        beg = System.currentTimeMillis()/1000L-60*60*24*7;
                        end = System.currentTimeMillis()/1000L+60*60*5;
                        MainActivity.CurSqlWhere = MainActivity.CurSqlWhere + " AND (create_timestamp BETWEEN " + beg + " AND " + end + ") ";
                        break;
                    // Any unexpected position also falls through to case 3 and adds no time term.
                    default:
                    case 3: // без указания интервала
                        break;
                }

                // The screen stays open after Apply; only the string has changed.
                Toast.makeText(FilterMainList.this, "Фильтр применился", Toast.LENGTH_LONG).show();
            }
        });

        Button btnCancel = (Button) findViewById(R.id.btn_filter_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Only the clause is reset; the text fields and the date spinner keep what they
                // show.
                MainActivity.CurSqlWhere = "(deleted = 0) ";
                Toast.makeText(FilterMainList.this, "Фильтр сброшен", Toast.LENGTH_LONG).show();
            }
        });

    }
}
