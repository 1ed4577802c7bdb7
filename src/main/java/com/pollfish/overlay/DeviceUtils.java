/*
 * Static helpers for the overlay: dp-to-pixel and bitmap conversions, slide animations, device
 * facts read from the platform, string preferences, the queued-answer upload and walks over the
 * view tree. The view walks rely on the integer tags set when OverlayAttacher wraps a content
 * view: restoreOriginalView looks for a child tagged 11532 inside a parent tagged 11530 and puts
 * the view tagged 11531 back. sendSavedAnswers reads the queue saved under "QUEUE" through
 * getPref, cuts it with split and starts one AnswerSubmitTask per survey. With no queue it starts
 * device registration through submitAnswers, testing and setting the controller's registering flag
 * under registerLock. The device readers that return strings catch exceptions and return a fixed
 * fallback such as "unknown" or "noMac".
 */
package com.pollfish.overlay;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

import com.pollfish.award.AnswerRecord;
import com.pollfish.award.SavedSurveyAnswer;
import com.pollfish.network.AnswerSubmitTask;
import com.pollfish.network.RegisterDeviceTask;
import com.pollfish.constants.Position;
import com.pollfish.ui.PollfishController;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

/**
 * Holds only static methods and no fields, so each call works just on the arguments it is given.
 */
public final class DeviceUtils
{

    /**
     * Scales by densityDpi / 160 and keeps the fraction: 10 dp at 320 dpi gives 10 * 2.0 = 20.0
     * px.
     */
    public static float dpToPxFloat(float dp, Context context)
    {
        return dp * ((float) context.getResources().getDisplayMetrics().densityDpi / 160.0f);
    }

    /**
     * Adds 0.5 before the cast so the result rounds to the nearest pixel instead of truncating: 3
     * dp at density 1.5 gives 4.5 + 0.5 = 5.0, so 5 px.
     */
    public static int dpToPx(int dp, Context context)
    {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * The two ints are added before the string is joined, so a 100x50 bitmap with data "a" hashes
     * "150a", and a null data appends "null". If reading the bitmap throws, for example on a null
     * bitmap, the hash of the empty string is returned.
     */
    public static int bitmapHash(Bitmap bitmap, String data)
    {
        String stringHash = "";
        try
        {
            stringHash = bitmap.getWidth() + bitmap.getHeight() + data;
        }
        catch (Exception e)
        {
            // If we get an exception, leave stringHash blank.
        }

        return stringHash.hashCode();
    }

    /**
     * Scales each axis on its own, so the aspect ratio is not kept: newSize sets the width and
     * increaseToDimension the height. A 200x100 bitmap with newSize 400 and increaseToDimension 50
     * gets factors 2.0 and 0.5 and comes back as a filtered 400x50 bitmap.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int increaseToDimension, int newSize) 
    {

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        float scaleWidth = ((float) newSize) / width;
        float scaleHeight = ((float) increaseToDimension) / height;
        // CREATE A MATRIX FOR THE MANIPULATION
        Matrix matrix = new Matrix();
        // RESIZE THE BIT MAP
        matrix.postScale(scaleWidth, scaleHeight);

        // "RECREATE" THE NEW BITMAP
        Bitmap resizedBitmap = Bitmap.createBitmap(
            bitmap, 0, 0, width, height, matrix, true);
        return resizedBitmap;
    }

    /**
     * Builds, starts and returns a one-second horizontal slide; y never moves. Left positions
     * slide in from x -1000 and out to -1000, right positions from and to +1000, and any other
     * position, null included, slides in from -100 whatever in says. A null view gets no animation
     * and null is returned.
     */
    public static Animation createSlideAnimation(View viewToAnimate, Position orientation, boolean in)
    {
        TranslateAnimation animation = null;
        if (viewToAnimate != null)
        {
            if ((orientation == Position.TOP_LEFT || orientation == Position.BOTTOM_LEFT) && in)
            {
                animation = new TranslateAnimation(Animation.ABSOLUTE, -1000,                 Animation.ABSOLUTE,0,
                                                   Animation.ABSOLUTE, 0,                     Animation.ABSOLUTE,0);
            }
            else if ((orientation == Position.TOP_LEFT || orientation == Position.BOTTOM_LEFT) && !in)
            {
                animation = new TranslateAnimation(Animation.ABSOLUTE, 0,                     Animation.ABSOLUTE,-1000,
                                                   Animation.ABSOLUTE, 0,                     Animation.ABSOLUTE,0);
            }
            else if ((orientation == Position.TOP_RIGHT || orientation == Position.BOTTOM_RIGHT) && in)
            {
                animation = new TranslateAnimation(Animation.ABSOLUTE, 1000,                  Animation.ABSOLUTE,0,
                                                   Animation.ABSOLUTE, 0,                     Animation.ABSOLUTE,0);
            }
            else if ((orientation == Position.TOP_RIGHT || orientation == Position.BOTTOM_RIGHT) && !in)
            {
                animation = new TranslateAnimation(Animation.ABSOLUTE, 0,                     Animation.ABSOLUTE,1000,
                                                   Animation.ABSOLUTE, 0,                     Animation.ABSOLUTE,0);
            }
            else
            {
                animation = new TranslateAnimation(Animation.ABSOLUTE, -100,                  Animation.ABSOLUTE,0,
                                                   Animation.ABSOLUTE, 0,                     Animation.ABSOLUTE,0);
            }

            animation.setDuration(1000L);
            animation.setStartOffset(0L);

            viewToAnimate.startAnimation(animation);
        }

        return animation;
    }

    /**
     * Returns the platform API level as a decimal string, e.g. "21", and "unknown" only if reading
     * it throws.
     */
    public static String getSdkVersion()
    {
        try
        {
        	int intversion = Build.VERSION.SDK_INT;
            return String.valueOf(intversion);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return "unknown";
        }
    }

    /**
     * A null MAC string or any exception, such as a missing Wi-Fi service, gives "noMac".
     * sendSavedAnswers passes this value as the user id of every submit task.
     */
    public static String getMacAddress(Context activity)
    {
        try
        {
            WifiManager wifiMan = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
            String macAddress = wifiMan.getConnectionInfo().getMacAddress();
            return macAddress == null ? "noMac" : macAddress;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return "noMac";
        }
    }

    /**
     * Reads the private "PollFish" preferences file with the key prefixed by "PollFish", so
     * "QUEUE" is read as "PollFishQUEUE"; the result is null when the key was never written.
     */
    public static String getPref(Activity activity, String key)
    {
        return activity.getBaseContext()
            .getSharedPreferences("PollFish", Context.MODE_PRIVATE)
            .getString("PollFish" + key, null);
    }
    
    /**
     * Writes under the same prefixed key that getPref reads; commit finishes the write before
     * returning.
     */
    public static void putPref(Activity activity, String key, String value)
    {
        SharedPreferences prefs = activity.getBaseContext().getSharedPreferences("PollFish", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("PollFish" + key, value);
        edit.commit();
    }


    /**
     * Does nothing for a null controller. Otherwise it clears the registering flag, then either
     * uploads the queued answers grouped by survey or, when the queue is null or blank, starts
     * device registration if the controller reports it is needed.
     */
    public static void sendSavedAnswers(Activity activity, PollfishController pollfishView, boolean debug)
    {
        if (pollfishView != null)
        {
        	// Cleared first, so a flag left set earlier does not stop the registration check below
        	// from starting a task.
        	PollfishController.setRegistering(false);
            String retrievedAnswers = getPref(activity, "QUEUE");
            String userId = getMacAddress(activity);
            String apiKey = getPref(activity, "API_KEY");
            if (retrievedAnswers != null && !retrievedAnswers.trim().equalsIgnoreCase(""))
            {
                // The queue is records separated by "|", and each record has fields separated by
                // ":": questionId:surveyId:competitionId:answerIds:timeSent. Records with fewer
                // than five fields are skipped.
                String[] separatedAnswers = split(retrievedAnswers, "|");
                if (separatedAnswers.length > 0)
                {
                    // Records are grouped by survey id so that each survey is sent by a single
                    // task.
                    Map<String, SavedSurveyAnswer> answers = new HashMap<String, SavedSurveyAnswer>();
                    AnswerRecord answerRecord;
                    for (int i = 0; i < separatedAnswers.length; i++)
                    {
                        String[] separatedAnswer = split(separatedAnswers[i], ":");
                        if (separatedAnswer.length > 4)
                        {                        
                            String questionId = separatedAnswer[0];
                            String surveyId = separatedAnswer[1];
                            String competitionId = separatedAnswer[2];
                            String answerIds = separatedAnswer[3];
                            String timeSent = separatedAnswer[4];
                            // The first record seen for a survey fixes its competitionId; later
                            // records for that survey only add answers.
                            SavedSurveyAnswer surveyAnswer = answers.get(surveyId);
                            if (surveyAnswer == null)
                            {
                                surveyAnswer = new SavedSurveyAnswer(surveyId, competitionId, new HashMap<String, AnswerRecord>());
                                answers.put(surveyId, surveyAnswer);
                            }
    
                            answerRecord = new AnswerRecord(questionId, answerIds, timeSent);
                            // Keyed by question id, so with "1:s:c:a:t|1:s:c:b:t" question 1 keeps
                            // answers "b" from the later record.
                            surveyAnswer.getAnswers().put(questionId, answerRecord);
    
                        }
                    }
    
                    // Starts one AnswerSubmitTask per survey, each with the same api key, user id,
                    // controller and debug flag.
                    Iterator<String> iterator = answers.keySet().iterator();
                    while (iterator.hasNext())
                    {
                        SavedSurveyAnswer savedSurveyAnswer = answers.get(iterator.next());
                        if (savedSurveyAnswer != null)
                        {
                            AnswerSubmitTask answerSubmitTask = new AnswerSubmitTask(activity, apiKey, userId, savedSurveyAnswer, pollfishView, debug);
                            answerSubmitTask.execute();
                        }
                    }
                }
                else
                {
                    if (PollfishController.isRegistrationNeeded())
                    {
                        synchronized (PollfishController.registerLock) 
                        {
                            if (!PollfishController.isRegistering())
                            {
                            	PollfishController.setRegistering(true);
                                submitAnswers(activity, pollfishView, debug);
                            }
                        }
                    }
                }
            }
            else
            {
                // With no queued answers, the registering flag is tested and set together inside
                // registerLock before submitAnswers starts registration.
                if (PollfishController.isRegistrationNeeded())
                {
                    synchronized (PollfishController.registerLock) 
                    {
                        if (!PollfishController.isRegistering())
                        {
                        	PollfishController.setRegistering(true);
                            submitAnswers(activity, pollfishView, debug);
                        }
                    }
                }
            }
        }
    }

    /**
     * Splits on each character of delimiter, not on the whole string, so "|:" splits on both.
     * Returns one more part than there are delimiters: adjacent delimiters give empty parts and a
     * trailing one gives an empty last part, e.g. "a|b|" gives "a", "b", "". Text without a
     * delimiter comes back as a one-element array; text must not be null.
     */
    public static String[] split(String text, String delimiter) {
        String[] parts = null;
        // Index of every delimiter character, in ascending order.
        Vector<Integer> positions = new Vector<Integer>(10);
        int size = 0;
        int len = text.length();
        for (int i=0; i<len; i++) {
            if (delimiter.indexOf(text.charAt(i)) != -1)
                positions.addElement(i);
        }
        
        size = positions.size();
        parts = new String[size+1];
        if(size == 0)
        {
        	parts[size] = text;
        }
        else {
            // Text before the first delimiter, empty when the text starts with one.
            parts[0] = text.substring(0,positions.elementAt(0));
            int part;
            // Each middle part lies between two neighbouring delimiter positions.
            for (part=1; part<size; part++) {
                parts[part] = text.substring(positions.elementAt(part-1)+
                                          1,positions.elementAt(part));
            }
            
            //Get the string trailing after the last occurent of the delimiter
            int tailStart = positions.elementAt(part-1)+1;
            // When the last delimiter is the final character, the tail part is set to empty.
            if (tailStart < text.length())
            	text = text.substring(tailStart);
            else 
            	text = "";
            	
            parts[part] = text;
        }    
           
        return parts;
    }
    
    /**
     * "unknown" covers both a null manufacturer and a thrown error.
     */
    public static String getManufacturer()
    {
        try
        {
            String manufacturer = Build.MANUFACTURER;
            return manufacturer == null ? "unknown" : manufacturer;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return "unknown";
        }
    }

    /**
     * A missing telephony service throws inside the try and gives "unknown", as does a null
     * operator name.
     */
    public static String getOperator(Activity activity)
    {
        try
        {
            TelephonyManager telephonyManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
            String operator = telephonyManager.getNetworkOperatorName();
            return operator == null ? "unknown" : operator;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return "unknown";
        }
    }

    /**
     * Runs a RegisterDeviceTask for a non-null controller and ignores a null one; sendSavedAnswers
     * calls it only after setting the registering flag under registerLock.
     */
    public static void submitAnswers(Activity activity, PollfishController pollfishView, boolean debug)
    {
        if (pollfishView != null)
        {
        	RegisterDeviceTask submitAnswersTask = new RegisterDeviceTask(activity, pollfishView, debug);
        	submitAnswersTask.execute();
        }
    }

    /**
     * Display.getSize is missing on older platforms, where the call raises NoSuchMethodError and
     * getWidth and getHeight are read instead. Any other failure returns null, so callers must
     * check the result.
     */
    public static Point getScreenSize(Activity context)
    {
        Point size = null;
        try
        {
            WindowManager w = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display d = w.getDefaultDisplay();
            size = new Point();
            try
            {
                d.getSize(size);
            }
            catch (NoSuchMethodError e2)
            {
                size.x = d.getWidth();
                size.y = d.getHeight();
            }

            return size;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            size = null;
        }

        return size;
    }

    /**
     * Returns a last known fix only when the app holds coarse or fine location permission (0 is
     * PERMISSION_GRANTED). GPS is tried first and the network provider only when GPS gives null or
     * throws; with no permission or no fix the result is null, and no new location request is
     * made.
     */
    public static Location getLastLocation(Activity activity)
    {
        Location location = null;

        PackageManager packageManager = activity.getPackageManager();
        if ((packageManager.checkPermission("android.permission.ACCESS_COARSE_LOCATION", activity.getPackageName()) == 0)
            || (packageManager.checkPermission("android.permission.ACCESS_FINE_LOCATION", activity.getPackageName()) == 0))
        {
            LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
            try
            {
                location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            
            if (location == null)
            {
                try
                {
                    location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }

        return location;
    }
    
    /**
     * Joins model and product as model " (" product ")", e.g. "A1" and "b1" give "A1 (b1)".
     */
    public static String getDeviceModel()
    {
        try
        {
        	String model = Build.MODEL + " (" + Build.PRODUCT + ")";
            return model;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return "unknown";
        }
    }
    
    // Finds the overlay wrapper by its tags and puts the original view back in its place
    public static void restoreOriginalView(ViewGroup parentRoot) 
    {
    	// The four views of one wrap: the wrapper's parent, the wrapper (11530), the original
    	// content (11531) and the overlay (11532). They are local to each call, so a recursive
    	// call starts its own search.
    	ViewGroup viewParent = null;
    	ViewGroup viewRoot = null;
    	View viewOriginal = null;
    	View viewOverlay = null;
        // A successful swap returns from this call only; a caller higher in the recursion keeps
        // looping over its remaining children.
        for (int i = 0; i < parentRoot.getChildCount(); i++)
        {
            // Any exception, such as a failed cast or an unparsable tag, drops only this child,
            // and the loop moves on to the next one.
            try
            {
                View child = parentRoot.getChildAt(i);
                // A tag that is no number is none of the overlay's, and the child is still searched.
                if (child.getTag() instanceof Integer)
                {
                    int viewTagString = Integer.valueOf(child.getTag().toString());
                    // An overlay child: its parent is the wrapper candidate, and the wrapper's
                    // parent is where the original view goes back.
                    if(viewTagString == 11532)
                    {
                        viewOverlay = child;
                    	viewRoot = (ViewGroup) child.getParent();
                    	if (viewRoot.getTag() != null)
                        {
                            viewTagString = Integer.valueOf(viewRoot.getTag().toString());
                            if(viewTagString == 11530)
                            {
                            	viewParent = (ViewGroup) viewRoot.getParent();
                            	if (viewParent.getTag() != null)
                                {
                                    String i3 = "viewParent viewTagString: " + Integer.valueOf(viewParent.getTag().toString());
                                }
                            }
                        }
                        // Thins the wrapper down to the original and the overlay: each other child
                        // with an Integer tag is removed, while children without an Integer tag
                        // stay.
                        if (viewRoot != null)
                        {
                            for (int i4 = 0; i4 < viewRoot.getChildCount(); i4++)
                            {
                                View rootChild = viewRoot.getChildAt(i4);
                                if (rootChild.getTag() instanceof Integer)
                                {
                                    int rootChildTag = Integer.valueOf(rootChild.getTag().toString());
                                    if (rootChildTag == 11531)
                                    {
                                        viewOriginal = rootChild;
                                    }
                                    if (rootChildTag == 11532)
                                    {
                                        viewOverlay = rootChild;
                                    }
                                    if (rootChildTag != 11531 && rootChildTag != 11532)
                                    {
                                        viewRoot.removeView(rootChild);
                                        // The next child has moved into this index.
                                        i4--;
                                    }
                                }
                            }
                        }
                    }
                }

                // All four views must be found, and the wrapper's parent needs a numeric tag
                // (attach sets 11529); otherwise building these strings throws, and the catch
                // skips the swap.
                if(viewParent!= null && viewRoot != null && viewOverlay != null && viewOriginal != null)
                {
                	String i9 = "viewRoot: " + Integer.valueOf(viewRoot.getTag().toString());
                	String i8 = "viewParent: " + Integer.valueOf(viewParent.getTag().toString());
                	String i5 = "viewOverlay: " + Integer.valueOf(viewOverlay.getTag().toString());
                	String i6 = "viewOriginal: " + Integer.valueOf(viewOriginal.getTag().toString());
                	// Original and overlay leave the wrapper before the wrapper leaves its parent,
                	// and the original is added last, because a view can't be added while it still
                	// has a parent. It goes to the end of the parent's children with MATCH_PARENT
                	// FrameLayout params, not its old params or index.
                	viewRoot.removeView(viewOriginal);
                	viewRoot.removeView(viewOverlay);
                	viewParent.removeView(viewRoot);
                	viewParent.addView(viewOriginal, new FrameLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                	return;
                }
                else if (child instanceof ViewGroup)
                {
                    restoreOriginalView((ViewGroup) child);
                }
            }
            catch (Exception e)
            {
            }
        }
    }

    /**
     * Builds text for the parent's tag, its child count and each child's tag while walking the
     * tree. A non-numeric parent tag throws out of this method, which the callers in OverlayPoster
     * catch; a bad child tag is caught here.
     */
    public static void logViewTree(ViewGroup parentRoot) 
    {
        if (parentRoot.getTag() != null)
        {
            String fatherText = "father viewTagString: " + Integer.valueOf(parentRoot.getTag().toString());
        }
        String childCountText = "getChildCount: " + parentRoot.getChildCount();
        // Stays false after an unreadable tag until a readable one is found
        boolean tagReadable = true;
        for (int i = 0; i < parentRoot.getChildCount(); i++)
        {
            View child = parentRoot.getChildAt(i);
            if (child.getTag() != null)
            {
                try
                {
                    String i1 = "childs viewTagString: " + Integer.valueOf(child.getTag().toString());
                    tagReadable = true;
                }
                catch (Exception e)
                {
                	String i3 = "childs viewTagString exception: " + e;
                	tagReadable = false;
                }
            }
            // A child with no tag keeps the flag left by the previous tagged sibling, so it is not
            // descended into after an unreadable one.
            if (tagReadable && child instanceof ViewGroup)
            {
                logViewTree((ViewGroup) child);
            }
        }
    }

    /**
     * Sets enabled on every descendant depth-first, but not on parentRoot itself. The child count
     * is read once, so children added during the walk are not visited.
     */
    public static void setEnabledRecursively(ViewGroup parentRoot, boolean enabled)
    {
        int childCount = parentRoot.getChildCount();
        for (int i = 0; i < childCount; i++)
        {
            View child = parentRoot.getChildAt(i);
            child.setEnabled(enabled);
            if (child instanceof ViewGroup)
            {
                setEnabledRecursively((ViewGroup) child, enabled);
            }
        }
    }
}
