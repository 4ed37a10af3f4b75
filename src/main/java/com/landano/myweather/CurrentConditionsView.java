package com.landano.myweather;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.kyleduo.switchbutton.SwitchButton;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Arrays;

public class CurrentConditionsView extends View {
    
    
    public TextView altTitleTextView, locationNameTextView, currentVisibilityTextView, currentAltTextView, curWeatherDescrTextView;
    private TextView currentTempTextView, currentHumidityTextView, currentPrecipTextView, currentCouvTextView, currentDateTextView, currentTimeTextView, currentSunriseTextView, currentSunsetTextView, windSpeedTextView, emptyTextView;
    private ImageView cursorImageView;
    private Context context;
    private String gmtOffset;
    public ImageView currentWeatherImageView;
    public ProgressBar currentConditionsProgressBar;
    private Bitmap cursorBitmap;
    public View v;
    
    private double sunriseDouble, sunsetDouble;

    public CurrentConditionsView(Context aContext, AttributeSet attrs) {
        super(aContext, attrs);
        AGTools.logd("MyApp", "CurrenConditionsView.java constructor #1");
        context = aContext;
    }

    public CurrentConditionsView(Context aContext, AttributeSet attrs, int defStyle) {
        super(aContext, attrs, defStyle);
        AGTools.logd("MyApp", "CurrenConditionsView.java constructor #2");
        context = aContext;
    }

    public CurrentConditionsView(Context aContext) {
        super(aContext);
        AGTools.logd("MyApp", "CurrentConditionsView.java CurrentConditionsView(Context context)");
        context = aContext;

        // on inflate la vue current_conditions
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With a null parent the layout is not attached, so the caller must add v to a container
        // itself. Only this constructor inflates. With the other two, v and every view field stay
        // null.
        v = inflater.inflate(R.layout.current_conditions, null);
        
        
        
        // on récupère les textviews du layout current_conditions
        // et on adapte la taille de leur police

        TextView compassSizerTextView = (TextView)v.findViewById(R.id.compassSizerTextView);
        MyApp.resizeFontOfTextView(compassSizerTextView);
        
        locationNameTextView = (TextView)v.findViewById(R.id.locationNameTextView);
        
        MyApp.resizeFontOfTextView(locationNameTextView);
        
        // The selected state is what lets a marquee ellipsize scroll a long name.
        locationNameTextView.setSelected(true);
        currentWeatherImageView = (ImageView)v.findViewById( R.id.currentWeatherImageView);
        currentTempTextView = (TextView)v.findViewById( R.id.currentTempTextView );
        MyApp.resizeFontOfTextView(currentTempTextView);

 
        
        currentHumidityTextView = (TextView)v.findViewById( R.id.currentHumidityTextView );
        MyApp.resizeFontOfTextView(currentHumidityTextView);
        currentPrecipTextView = (TextView)v.findViewById( R.id.currentPrecipTextView );
        MyApp.resizeFontOfTextView(currentPrecipTextView);
        currentCouvTextView = (TextView)v.findViewById( R.id.currentCouvTextView );
        MyApp.resizeFontOfTextView(currentCouvTextView);
        currentVisibilityTextView = (TextView)v.findViewById( R.id.currentVisibilityTextView );
        MyApp.resizeFontOfTextView(currentVisibilityTextView);
        currentDateTextView = (TextView)v.findViewById( R.id.currentDateTextView );
        MyApp.resizeFontOfTextView(currentDateTextView);
        currentTimeTextView = (TextView)v.findViewById( R.id.currentTimeTextView );
        MyApp.resizeFontOfTextView(currentTimeTextView);
        currentAltTextView = (TextView)v.findViewById( R.id.currentAltTextView );
        MyApp.resizeFontOfTextView(currentAltTextView);
        TextView altSizerTextView = (TextView)v.findViewById(R.id.altSizerTextView);
        MyApp.resizeFontOfTextView(altSizerTextView);
        TextView sunriseSizerTextView = (TextView)v.findViewById( R.id.sunriseSizerTextView );
        MyApp.resizeFontOfTextView(sunriseSizerTextView);
        TextView sunsetSizerTextView = (TextView)v.findViewById( R.id.sunsetSizerTextView );
        MyApp.resizeFontOfTextView(sunsetSizerTextView);
        currentSunriseTextView = (TextView)v.findViewById( R.id.currentSunriseTextView );
        MyApp.resizeFontOfTextView(currentSunriseTextView);
        currentSunsetTextView = (TextView)v.findViewById( R.id.currentSunsetTextView );
        MyApp.resizeFontOfTextView(currentSunsetTextView);
        
        
        ImageView imageView = (ImageView)v.findViewById(R.id.sunsetImageView);
        
        windSpeedTextView = (TextView)v.findViewById(R.id.windSpeedTextView);
        MyApp.resizeFontOfTextView(windSpeedTextView);
        curWeatherDescrTextView = (TextView)v.findViewById(R.id.curWeatherDescrTextView);
        MyApp.resizeFontOfTextView(curWeatherDescrTextView);
        TextView startupTextView = (TextView) v.findViewById(R.id.startupTextView);
        MyApp.resizeFontOfTextView(startupTextView);
        
        cursorImageView = (ImageView) v.findViewById(R.id.cursorImageView);
        
        // we display the progress bar
        currentConditionsProgressBar = (ProgressBar) v.findViewById(R.id.currentConditionsProgressBar);
        // Layout params are in pixels, so this size does not scale with screen density.
        currentConditionsProgressBar.getLayoutParams().height = 25;
        currentConditionsProgressBar.getLayoutParams().width = 25;
        
        // on récupère le bouton kyleduo.switchbutton de la location de démarrage
        SwitchButton switchButton = (SwitchButton) v.findViewById(R.id.startupSwitchButton);
        // on crée un listener associé à ce bouton
        switchButton.setOnClickListener(new OnClickListener() {
            // Only the main screen handles it: a favorite's row has its own startup button.
            @Override
            public void onClick(View v) {
                if (context instanceof MyWeatherActivity) ((MyWeatherActivity)context).manageClickOnStartupLocation();
            }
        });
               


       initBoussole();
        
        
        

    }
    
    
    
    private void formatImageViewButton(
            ImageView theImageView,
            int width,
            int height) {
        // on force la taille de l'image
        theImageView.setAdjustViewBounds(true);
        theImageView.setMaxHeight(width);
        theImageView.setMaxWidth(height);
        theImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
    }
    
    
    
    /** le but de cette fonction est de mettre à jour le layout current_conditions*/
    public void updateViewWithLocData(LocationObject loc) {
        AGTools.logd("MyApp", "CurrentConditionsView.java updateViewWithLocData(Location loc)");

        // A null list or fewer than 2 days is treated as missing current conditions.
        ArrayList<Weather> currentWdWeatherArrayList = loc.wdWeatherArrayList;

        AGTools.logd("MyApp", "CurrentConditionsView.java updateViewWithLocData(Location loc) currentWdWeatherArrayList.size()=" + (currentWdWeatherArrayList != null ? currentWdWeatherArrayList.size() : 0));
        Weather curWeather = null;
        Weather todayWeather = null;
        // s'il y a moins de 2 weather dans la liste, on estime que
        // l'on n'a pas reçu la donnée des conditions actuelles
        if (currentWdWeatherArrayList!=null) {
            // The current conditions are the first hourly entry of day 0, and today is entry 1.
            // Entry 0 must hold at least one hourly Weather, because only the day count is
            // checked.
            if (currentWdWeatherArrayList.size()>=2) {
                curWeather = currentWdWeatherArrayList.get(0).whWeatherArrayList.get(0);
                todayWeather = currentWdWeatherArrayList.get(1);
            }

        }


        // The location name is refreshed only when both current and today data exist.
        if ((curWeather!=null) && (todayWeather!=null)) {
            // on met à jour l'affichage avec les conditions actuelles
            loc.displayCurrentLocationName();
            updateCurrentConditionsWithWeatherObject(curWeather);
 
        } else {
            // on affiche une alerte pour signaler que l'info des conditions actuelles n'a pas été reçue
            try {
                displayNoWeatherDataAlert();
            } catch (Exception e) {
                e.printStackTrace();
                MyApp.trackException(context, e);
                AGTools.trackAction("CurrentConditionsView", "catch displayNoWeatherDataAlert()", e.toString(), 0);
                Toast.makeText(context, "Connection error. Could not get all data.", Toast.LENGTH_LONG).show();
            }
        }

    }
    
    
    
    /** Cette fonction met à jour les textviews et le imageview current_conditions
     * en fonction des paramètres de l'objet Weather */
    public void updateCurrentConditionsWithWeatherObject(Weather curWeather) {
        displayCurrentTempForWeather(curWeather);
        displayHumidityForWeather(curWeather);
        displayPrecipitationsForWeather(curWeather);
        displayCloudCoverForWeather(curWeather);
        displayVisibilityForWeather(curWeather);
        displayWindSpeedForWeather(curWeather);
        displaySunRiseAndSunSetTimesForWeather(curWeather);
        // Sunrise and sunset are read from the fields set by
        // displaySunRiseAndSunSetTimesForWeather, so that call must stay before this one or the
        // previous location's times are used.
        updateCurrentConditionsImageAndBackgroundAndDescription(curWeather, curWeather.time, sunriseDouble, sunsetDouble);

    }

    /**
     * Sets the icon, the background gradient and the description from one weather code, resolved
     * for day or night first.
     */
    public void updateCurrentConditionsImageAndBackgroundAndDescription(
            Weather currentW, 
            double curTime, 
            double aSunriseDouble, 
            double aSunsetDouble) {

        String weatherCodeString = currentW.weatherCode;
        // Any "n" or "d" anywhere in the code keeps it as is. Otherwise the code must be purely
        // numeric, or parseInt throws.
        if ((!weatherCodeString.contains("n")) && (!weatherCodeString.contains("d"))) {
            // si le code ne contient ni n ni d, il faut determiner
            // si c'est le jour ou la nuit
            weatherCodeString = Weather.determineHourlyWeatherCodeString(
                    Integer.parseInt(currentW.weatherCode), 
                    curTime, 
                    aSunriseDouble, 
                    aSunsetDouble
                    );
        }
        currentWeatherImageView.setAdjustViewBounds(true);


        currentWeatherImageView.setImageResource(WeatherRowTools.getImageForWeatherCode(weatherCodeString));
        updateBackground(weatherCodeString, curTime, aSunriseDouble, aSunsetDouble);
        curWeatherDescrTextView.setText(currentW.weatherDescription);
    }
    
    
    
    public void updateViewWithDateAndLocalTime(String localDate, String localHourInUserFormat, String aGmtOffset) {
        AGTools.logd("MyApp", "CurrentConditionsView.java updateViewWithDateAndLocalTime(...)");
        // A null offset keeps the last offset received.
        if (aGmtOffset!=null) {
            gmtOffset = aGmtOffset;
        }
        currentDateTextView.setText(localDate);
        currentTimeTextView.setText(localHourInUserFormat + " (GMT" + gmtOffset + ")");
    }
    
    private void initBoussole() {
    }
    
    /** Met à jour la girouette : le curseur est chargé avec Picasso et tourné
     * de winddirDegree, puis la vitesse du vent est affichée */
    private void updateGirouetteWithSpeedAndDegrees(String windspeedToDisplay, double winddirDegree) {
        AGTools.logd("MyApp", "CurrentConditionsView.java updateGirouetteWithSpeedAndDegrees");
        
        // Picasso loads and rotates asynchronously, so the cursor can appear after the speed text
        // is set.
        Picasso.with(context).load(R.drawable.cursor).rotate((float) winddirDegree).into(cursorImageView);
        windSpeedTextView.setText(windspeedToDisplay);
    }
    
    
    /** Cette fonction renvoie la bitmap du curseur de la boussole après rotation
     * de degrees°, les dimensions étant agrandies pour contenir l'image tournée.
     *  */
    public Bitmap getRotatedCursor(double degrees) {
        if (cursorBitmap == null) cursorBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cursor);
        // The % keeps the sign, so negative angles stay negative. That is harmless because only
        // the absolute sin and cos size the box.
        double totalRotated = degrees % 360.0;
        double radians = Math.toRadians(totalRotated);
        double sin = Math.abs(Math.sin(radians));
        double cos = Math.abs(Math.cos(radians));
        // new height and width of the bitmap, after the rotation
        int newWidth = (int) (cursorBitmap.getWidth() * cos + cursorBitmap.getHeight() * sin);
        int newHeight = (int) (cursorBitmap.getWidth() * sin + cursorBitmap.getHeight() * cos);

        // rotation is done with respect to the center, then the bitmap
        // is translated to stay centered in the new dimensions
        Matrix matrix = new Matrix();
        matrix.reset();
        matrix.setRotate((float) totalRotated);
        // createBitmap below places the rotated bounds at the origin itself, so this translation
        // leaves the result unchanged.
        matrix.postTranslate(
                (newWidth - cursorBitmap.getWidth()) / 2, 
                (newHeight - cursorBitmap.getHeight()) / 2);

        // the whole source is rotated; createBitmap sizes the result to the new width and height
        Bitmap rotatedBitmap = Bitmap.createBitmap(cursorBitmap, 0, 0, cursorBitmap.getWidth(), cursorBitmap.getHeight(), matrix, true);
        
        return rotatedBitmap;
    }
    
    
    
    /**
     * Builds a vertical gradient from a lighter and a darker variant of the base colour.
     */
    private void updateBackground(String weatherCodeString, double time, double aSunriseDouble, double aSunsetDouble) {


        // on modifie le dégradé de fond en fonction de la couleur de base
        // qui dépend du fait qu'il fait jour, nuit, etc.

        String myColor = getBackgroundBasecolor(weatherCodeString, time, aSunriseDouble, aSunsetDouble);
        // This expects the "#rrggbb" form from htmlColorFromRGB. The three two-digit pairs start
        // at indexes 1, 3 and 5.
        int red = Integer.valueOf(myColor.substring(1, 3), 16);
        int green = Integer.valueOf(myColor.substring(3, 5), 16);
        int blue = Integer.valueOf(myColor.substring(5, 7), 16);
        double fact1 = 1.1;
        double fact2 = 0.8;        
        // on fait 2 variantes de la couleur de fond
        String c1 = htmlColorFromRGB((int) (red * fact1), (int) (green * fact1), (int) (blue * fact1));
        String c2 = htmlColorFromRGB((int) (red * fact2), (int) (green * fact2), (int) (blue * fact2));
        // on crée le dégradé en utilisant les 2 variantes
        GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { Color.parseColor(c1), Color.parseColor(c2) });
        gd.setCornerRadius(0f);
        // on applique ce dégradé comme fond d'écran au mainRelativeLayout
        RelativeLayout mainRelativeLayout=(RelativeLayout)MyApp.mainActivity.findViewById(R.id.mainRelativeLayout);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            mainRelativeLayout.setBackground(gd);
        } else {
            mainRelativeLayout.setBackgroundDrawable(gd);
        }
    }
    
    /** Retourne une couleur de base pour le background en fonction du code météo,
     * de l'heure, du lever et du coucher du soleil.
     */
    public static String getBackgroundBasecolor(String weatherCodeString, double time, double aSunriseDouble, double aSunsetDouble) {
        // The day/night suffix is removed so that codes such as "296d" and "296n" match the bare
        // numbers in the gray lists.
        String s = weatherCodeString.replace("d", "").replace("n", "");
        // couleur du jour
        String myColor = htmlColorFromRGB(39, 156, 223);
        // couleur de nuit
        String nightColor = htmlColorFromRGB(0, 53, 109);
        // maintenant on determine la couleur adaptée à l'horaire
        double dayLength = aSunsetDouble - aSunriseDouble;
        double timeSinceSunrise = time - aSunriseDouble;
        // part de la journée, de 0 (lever) à 1 (coucher)
        double partOfDay = timeSinceSunrise / dayLength;
        // The four tests run in order and a later match overrides an earlier one, so at the shared
        // bounds -0.1 gives sunrise, 1 gives sunset2 and 1.2 gives sunset2. Between 0.2 and 0.9
        // the day colour is kept. For example, sunrise 6, sunset 18 and time 7.2 give (7.2 - 6) /
        // 12 = 0.1, which is sunrise.
        if ((partOfDay >= 1.2) || (partOfDay <= -0.1)) {
            // nacht
            myColor = nightColor;
        }
        if ((partOfDay >= -0.1) && (partOfDay <= 0.2)) {
            // sunrise
            myColor = htmlColorFromRGB(54, 171, 200);
        }
        if ((partOfDay >= 0.9) && (partOfDay <= 1)) {
            // sunset
            myColor = htmlColorFromRGB(84, 68, 103);
        }
        if ((partOfDay >= 1) && (partOfDay <= 1.2)) {
            // sunset2
            myColor = htmlColorFromRGB(49, 50, 94);
        }
        // maintenant pour les codes météo nuageux
        String[] grayCodes = { "143", "296", "302", "326", "332", "317", "320", "350", "260", "263", "266", "185", "281", "311", "314", "227", "335" };
        String[] darkGrayCodes = { "122", "248", "308", "338", "389", "230", "395", "284" };
        String gray1 = htmlColorFromRGB(132, 156, 171);
        String gray2 = htmlColorFromRGB(100, 126, 145);
        // si on est au cours de la phase du jour (entre le lever et le coucher)
        if ((partOfDay >= 0) && (partOfDay <= 1)) {
            if (Arrays.asList(grayCodes).contains(s)) { 
                myColor = gray1;
            } else if (Arrays.asList(darkGrayCodes).contains(s)) { 
                myColor = gray2;
            }
        }

        return myColor;
    }

    
    

    
    
    
    private static String htmlColorFromRGB(int r, int g, int b) {
        // Each channel gives two lowercase hex digits, so values from 0 to 255 yield a 7-character
        // string. For example, (39,156,223) gives "#279cdf".
        String hex = String.format("#%02x%02x%02x", r, g, b); 
        return hex;
    }

    
   
    
    public void displayCurrentLocationName(LocationObject loc) {
        String locName = loc.getDisplayedTitle();
        locationNameTextView.setText(locName);
        // The name is selected again after setText so a marquee keeps scrolling.
        locationNameTextView.setSelected(true);
        MyApp.mainActivity.setRefreshTitle(locName);
    }
    
    
    private void displaySunRiseAndSunSetTimesForWeather(Weather curWeather) {
        // The parent's times are used only when this Weather has no sunrise and the parent has
        // one. Sunset is then taken from the same object, so both always come from one source.
        if ((curWeather.sunriseDouble==0) && ((curWeather.getParentDailyWeather()!=null) && (curWeather.getParentDailyWeather().sunriseDouble!=0))) {
            // si ce Weather n'a pas de lever/coucher, on prend ceux
            // du Weather journalier parent
            curWeather = curWeather.getParentDailyWeather();
        }
        
        sunriseDouble = curWeather.sunriseDouble;
        sunsetDouble = curWeather.sunsetDouble;
        
        // Only the exact value "AM/PM" selects the 12-hour strings. Any other value shows 24-hour
        // times.
        if (MyApp.timeFormat.equals("AM/PM")) {
            currentSunriseTextView.setText(""+curWeather.sunrise);
            currentSunsetTextView.setText(""+curWeather.sunset);
        } else {
            currentSunriseTextView.setText(""+curWeather.sunrise24h);
            currentSunsetTextView.setText(""+curWeather.sunset24h);
        }
    }

    private void displayWindSpeedForWeather(Weather curWeather) {
        // The speed is shown as formatted by Weather, and the direction in degrees rotates the
        // cursor.
        String windspeedToDisplay = curWeather.getWindspeedToDisplayString();
        double winddirDegree = curWeather.winddirDegree;
        // puis on met à jour la girouette
        updateGirouetteWithSpeedAndDegrees(windspeedToDisplay, winddirDegree);
    }

    private void displayCurrentTempForWeather(Weather curWeather) {
        currentTempTextView.setText(curWeather.getTemp());
    }

    private void displayHumidityForWeather(Weather curWeather) {
        String humidityTranslated = context.getResources().getString(R.string.humidity);
        // The cast truncates the humidity. For example, 67.9 shows as 67%.
        currentHumidityTextView.setText(humidityTranslated + ": " +  ((int)curWeather.humidity)  + "%");
    }

    private void displayPrecipitationsForWeather(Weather curWeather) {
        String precipitationsTranslated = context.getResources().getString(R.string.precip_mm);
        String precipToDisplay = getPrecipToDisplay(curWeather.precipMM);
        currentPrecipTextView.setText(precipitationsTranslated + ": " +  precipToDisplay);
    }

    private void displayCloudCoverForWeather(Weather curWeather) {
        String cloudCouvTranslated = context.getResources().getString(R.string.cloud_cover);
        // The cast truncates the cloud cover, the same as for humidity.
        currentCouvTextView.setText(cloudCouvTranslated + ": " +  ((int)curWeather.cloudCover)  + "%");
    }

    private void displayVisibilityForWeather(Weather curWeather) {
        String visibilityTranslated = context.getResources().getString(R.string.visibility);
        // par défaut on mesure en km
        String visibilityToDisplay = visibilityTranslated + ": " +  ((int)curWeather.visibility)  + " km";

        if (MyApp.visibilityUnit.equals("miles")) {
            // on est en miles et non pas en km
            visibilityToDisplay = visibilityTranslated + ": " +  ((int)(curWeather.visibility/1.609)) + " miles";
        }

        currentVisibilityTextView.setText(visibilityToDisplay);
    }

    /** Le but ici est d'afficher le message "Some weather data cannot be found" */
    private void displayNoWeatherDataAlert() {
        AGTools.logd("MyApp", "CurrentConditionsView displayNoWeatherDataAlert()");
        AGTools.trackAction("displayNoWeatherDataAlert", context.getPackageName(), "NoLabel", 0);
        // The dialog is built on the main activity instead of this view's context.
        new AlertDialog.Builder(MyApp.mainActivity)
                .setTitle("Some data cannot be found")
                .setMessage("Some weather data cannot be found. Please, check that your internet connection is correct. Click on 'Retry' to try again or 'Cancel' to see the weather data which could be retrieved. You can also close the app (with the back button) and launch it later to see if you get the full data. Sorry for this issue.")
                .setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        AGTools.trackAction("displayNoWeatherDataAlert", "Retry", "NoLabel", 0);
                        // Retry restarts location lookup, which leads to a fresh fetch.
                        MyApp.mainActivity.gpsManager.goLocate();
                        }
                    }
                ).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    // Cancel only records the choice and leaves the partial data on screen.
                    public void onClick(DialogInterface dialog, int which) {
                        AGTools.trackAction("displayNoWeatherDataAlert", "Cancel", "NoLabel", 0);
                    }
                }
                ).show();
    }
    
    private String getPrecipToDisplay(double precipMM) {
        // On va renvoyer une chaine comme "0.1 in." ou comme "2 mm"
        // selon les options de l'app choisies par l'utilisateur
        AGTools.logd("MyApp", "CurrentConditionsView.java getPrecipToDisplay(double precipMM)");
        // Millimetres are truncated, so 0.7 mm shows "0 mm".
        String precipToDisplay = ((int) precipMM) + " mm";
        if (MyApp.precipUnit.equals("in.")) {
            // on transforme en inches avec 1 inch pour 25.4 mm
            double precipInches = precipMM / 25.4;
            // et on arrondit à deux décimales
            precipInches = Math.round(precipInches * 100d) / 100d;
            precipToDisplay = precipInches + " in.";
        }
        return precipToDisplay;
    }
    
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }
}
