/*
 * Builds a promotional banner whose content is inflated into the public field v instead of being
 * added to this layout, so callers place v in their own views. The two-argument constructor
 * inflates the layout, looks up its views, then sets the icon size, message text and a stretched
 * background; it also attaches a click handler that opens a store page and pings a click counter.
 * The single-argument constructor leaves every field null.
 */
package com.landano.myweather;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public class AgAdLinearLayout extends LinearLayout{

    public View v;

    private LinearLayout agAdMainLinearLayout;
    private ImageView agAdImageView;
    private TextView agAdTextView;
    private Context theContext;


    public AgAdLinearLayout(Context context) {
        super(context);
    }

    /**
     * The steps must stay in this order: v must exist before findViewsByIds, and the helpers that
     * follow use the fields it fills; the context must be an Activity for setAdBackground.
     */
    public AgAdLinearLayout(DataLayout favoriteLinearLayout, Context context) {
        super(context);

        this.theContext=context;

        LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        v = vi.inflate(R.layout.ag_ad_linear_layout, null);

        findViewsByIds();

        formatImageView(agAdImageView, 55, 55);
        String adMessage = theContext.getResources().getString(R.string.we360admessage);
        agAdTextView.setText(adMessage);
        setAdBackground();

        agAdMainLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(MyApp.appStoreRootURL + "com.landano.worldexplorer360en"));
                // If no app can open the store URL, a short toast is shown rather than a crash.
                try {
                    context.startActivity(browserIntent);
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(context, R.string.cannot_connect_message, Toast.LENGTH_SHORT).show();
                }

                //Launch counter for the click
                MyApp.launchCounterWithURLstring("http://bit.ly/Counter_clicks_on_ag_ad");
            }
        });
    }

    /**
     * The resource bitmap is stretched to 10000 by 55 pixels whatever its size: a 1000 by 200
     * source scales by 10.0 horizontally and 0.275 vertically; the true flag applies filtering
     * while scaling.
     */
    private void setAdBackground() {
        Bitmap img = BitmapFactory.decodeResource(theContext.getResources(), R.drawable.background_currentview2);
        int width = img.getWidth();
        int height = img.getHeight();
        DisplayMetrics displaymetrics = new DisplayMetrics();
        ((Activity)theContext).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int widthPixels = displaymetrics.widthPixels;
        int newWidth = 10000;
        int newHeight = 55;

        // calculate the scale
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;

        // create a matrix for the manipulation
        Matrix matrix = new Matrix();
        // resize the bit map
        matrix.postScale(scaleWidth, scaleHeight);

        // recreate the new Bitmap and set it back
        img = Bitmap.createBitmap(img, 0, 0, width, height, matrix, true);

        Drawable d = new BitmapDrawable(theContext.getResources(),img);

        int sdk = Build.VERSION.SDK_INT;
        // setBackground exists only from API 16, so older devices use the deprecated
        // setBackgroundDrawable.
        if(sdk < Build.VERSION_CODES.JELLY_BEAN) {
            agAdMainLinearLayout.setBackgroundDrawable(d);
        } else {
            agAdMainLinearLayout.setBackground(d);
        }
    }

    private void findViewsByIds() {
        agAdMainLinearLayout = (LinearLayout) v.findViewById(R.id.agAdMainLinearLayout);
        agAdImageView = ((ImageView) v.findViewById(R.id.agAdImageView));
        agAdTextView = ((TextView) v.findViewById(R.id.agAdTextView));
    }

    private void formatImageView(ImageView theImageView, int width, int height) {
        // The max height and width limits apply only because adjustViewBounds is enabled;
        // CENTER_INSIDE then shrinks the image to fit without cropping.
        theImageView.setAdjustViewBounds(true);
        theImageView.setMaxHeight(width);
        theImageView.setMaxWidth(height);
        theImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }

}
