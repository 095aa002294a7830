/*
 * Activity that shows the game in a full-screen OpenGL view kept awake, and sets static fields
 * that other classes read: the level from the launching intent, a first flag and the language flag
 * copied from MainActivity. It forwards resume and pause to the view and offers an MD5 hex helper.
 */
package ru.pelvivan.rabbits;

import android.app.Activity;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Game extends Activity 
{
    // Our OpenGL view:
    private GLSurfaceView mGLView;
    
    public static final String STATE_FILE = "gstate.txt";
    
    static final String LEVEL = "ru.pelvivan.rabbits.level";  
    static int level;
    static boolean first;
    static boolean isRus;
    
    static final String SALT = "SALT_PLACEHOLDER";

    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
       super.onCreate(savedInstanceState); 
       
       // A window feature must be requested before setContentView, which follows below.
       this.requestWindowFeature(Window.FEATURE_NO_TITLE);    	        	        
       this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);              
       
       //get level to play
       Intent intent = getIntent();
       // A missing extra yields level 0.
       level = intent.getIntExtra(LEVEL, 0);  
       
       first = true;
       
       isRus = MainActivity.isRus;
       
       // Create a GLSurfaceView instance and set it
       // as the ContentView for this Activity.
       mGLView = new MyGLSurfaceView(this);       
       setContentView(mGLView); 
              
    }        
    
    @Override
    public void onResume() 
    {
        super.onResume();
        // The GL view must be told about pause and resume so it can stop and restart its
        // rendering.
        mGLView.onResume();
    }
    
    @Override
    public void onPause() 
    {
        super.onPause();
        mGLView.onPause();
    }
    
    public static final String md5(final String s, final String hashAdd) 
	{
		final String MD5 = "MD5";
		
        try 
        {
            // Create MD5 Hash
            MessageDigest digest = java.security.MessageDigest.getInstance(MD5);
            
            // Hashes s followed by hashAdd, each converted with the platform default charset.
            digest.update(s.getBytes());
            digest.update(hashAdd.getBytes());
            
            byte[] messageDigest = digest.digest();
            
            // Create Hex String
            StringBuffer hexString = new StringBuffer();
            for (int i=0; i<messageDigest.length; i++)
            {
            	// Masking turns a signed byte into 0 to 255, and the loop below pads each value to
            	// two digits: -1 becomes ff and 10 becomes 0a, giving 32 characters in all.
            	String h = Integer.toHexString(0xFF & messageDigest[i]);
            
            	while (h.length() < 2) 
            		h = "0" + h;
            	hexString.append(h);
            }
            return hexString.toString();
            
        } 
        catch (NoSuchAlgorithmException e) 
        {
            e.printStackTrace();
        }
        // Reached only if MD5 is unavailable, returning an empty string.
        return "";
    }    
}
