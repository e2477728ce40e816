/*
 * Loads the terms text. showData starts a GetOthers request for the "terms" key with this
 * presenter. updateSuccess reads the stored "terms" rows from DbConnections, renders the "descr"
 * column as HTML into the view's tvAgree field, blanks it when there are no rows, and returns the
 * row count.
 */
package ua.net.tordavik.indus.view.activity.main.TermsService;

import android.database.Cursor;

import androidx.core.text.HtmlCompat;

import ua.net.tordavik.indus.Base.PresenterBase;
import ua.net.tordavik.indus.Framework.DbConnections;
import ua.net.tordavik.indus.Model.Http.GetOthers;

public class TermsServiceP extends PresenterBase<TermsServiceI.View> implements
        TermsServiceI.Presenter {
    DbConnections dbConnections = DbConnections.getInstance();

    @Override
    public void showData() {
        new GetOthers(this, "terms").execute();
    }

    @Override
    public long updateSuccess() {
        Cursor cursor = dbConnections.getOthers("terms");

        // The count is read before the cursor is closed, so the returned value is still valid
        // after close.
        long cursorCount = cursor.getCount();

        if (cursorCount > 0) {

            String html = cursor.getString(cursor.getColumnIndex("descr"));

            // Legacy mode renders the stored markup with HtmlCompat's legacy block spacing.
            getView().tvAgree().setText(HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY));
        }else{
            getView().tvAgree().setText("");
        }

        cursor.close();

        return cursorCount;
    }


}
