/*
 * Reports whether external storage is mounted, returning false for any other state and when
 * reading the state throws.
 */
package com.allaria.doss2014.emoi.myutils;

import android.os.Environment;

public class SDCardOperation {
    public static boolean IsExistSdCard() {  
        boolean ret = false;  
        
        try {  
           if (Environment.getExternalStorageState().equals(  
                 Environment.MEDIA_MOUNTED))
              ret = true;  
        } catch (Exception e) {  
           e.printStackTrace();  
        }  
        return ret;  
     }
	
	
}
