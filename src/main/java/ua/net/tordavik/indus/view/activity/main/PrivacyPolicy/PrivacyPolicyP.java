/*
 * Fetches the privacy policy. showData starts a GetOthers task for the "policy" key, and
 * updateSuccess reads that entry from the local database and renders its "descr" HTML into the
 * view's text.
 */
package ua.net.tordavik.indus.view.activity.main.PrivacyPolicy;

import android.database.Cursor;

import androidx.core.text.HtmlCompat;

import ua.net.tordavik.indus.Base.PresenterBase;
import ua.net.tordavik.indus.Framework.DbConnections;
import ua.net.tordavik.indus.Model.Http.GetOthers;

public class PrivacyPolicyP extends PresenterBase<PrivacyPolicyI.View> implements PrivacyPolicyI.Presenter {
    DbConnections dbConnections = DbConnections.getInstance();


    public PrivacyPolicyP() {

    }

    @Override
    public void showData() {
        new GetOthers(this, "policy").execute();
    }

    @Override
    public long updateSuccess() {
        Cursor cursor = dbConnections.getOthers("policy");
        long cursorCount = cursor.getCount();
        if (cursorCount > 0) {
            String html = cursor.getString(cursor.getColumnIndex("descr"));
            getView().tvAgree().setText(HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY));
        } else {
            getView().tvAgree().setText("");
        }
        cursor.close();
        return cursorCount;
    }


}
