/*
 * Shows the fragment_empty_orders placeholder layout with the logo drawn as a rounded image. It
 * follows the same path as the history placeholder: inflate without attaching, then look up
 * ivPicture in the new root before returning it.
 */
package ua.net.tordavik.indus.view.activity.InfoPanel;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.fragment.app.Fragment;

import ua.net.tordavik.indus.R;

public class EmptyOrdersFragment extends Fragment {

    private ImageView ivPicture;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_empty_orders, container, false);
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        ivPicture = view.findViewById(R.id.ivPicture);
        Bitmap  bm= BitmapFactory.decodeResource(getResources(), R.drawable.logo1024);
        RoundedBitmapDrawable dr = RoundedBitmapDrawableFactory.create(getResources(), bm);
        // Half the width, with integer division, makes a square bitmap fully round. For example,
        // 401 pixels gives a radius of 200, and a non-square bitmap ends up with rounded corners
        // only.
        dr.setCornerRadius(bm.getWidth()/2);
        ivPicture.setImageDrawable(dr);
    }
}
