/*
 * Deletes the logged-in user's account after a yes/no confirmation. The confirm action sends the
 * delete request, and the screen closes only when a successful reply carries a message; any
 * failure shows a toast. The toolbar home button also closes the screen.
 */
package net.selnevan.zoznamenie.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import net.selnevan.zoznamenie.R;
import net.selnevan.zoznamenie.network.NetworkUtils;
import net.selnevan.zoznamenie.network.representation.BasicResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DeleteAccountActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.delete_account_activity);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
    }

    /**
     * Only the positive button starts deletion; the negative button just closes the dialog.
     */
    public void doButtonClickDeleteUser(final View v) {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which){
                    case DialogInterface.BUTTON_POSITIVE:
                        doDeleteUser();
                    break;
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.dialog_query_delete_user)).setPositiveButton(getResources().getString(R.string.yes), dialogClickListener)
                .setNegativeButton(getResources().getString(R.string.no), dialogClickListener).show();
    }

    void doDeleteUser() {
        int confirm = 1;
        // The confirmation value is sent as the string "1", together with the "json" format
        // argument.
        NetworkUtils.getApiService(getApplicationContext()).deleteUser(""+confirm,"json").enqueue(new Callback<BasicResponse>() {
            @Override
            public void onResponse(Call<BasicResponse> call, Response<BasicResponse> response) {
                if (response.isSuccessful()) {
                    // A successful reply without a message leaves the screen open with no
                    // feedback.
                    if (response.body().getMessage() != null) {
                        finish();
                    }
                } else {
                    Toast.makeText(getBaseContext(), getResources().getText(R.string.message_network_failed_exception), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<BasicResponse> call, Throwable t) {
                Toast.makeText(getBaseContext(), getResources().getString(R.string.message_network_failed_exception), Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Home closes the screen but still passes the item to the superclass.
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

}
