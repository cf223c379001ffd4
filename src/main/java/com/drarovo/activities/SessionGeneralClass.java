/*
 * Keeps app-wide static lists and flags that any code can read and change between screens.
 */
package com.drarovo.activities;

import android.util.Pair;

import com.drarovo.sdk.data.dao.ActionAttachement;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Class used for storing session data UI actions etc.
 */
public class SessionGeneralClass {
    public final static ArrayList<Pair<String, String>> needToUploadPhotos = new ArrayList<>();
    public final static ArrayList<String> needToAttachIds = new ArrayList<>();
    public final static List<ActionAttachement> actionAttachementsImg = new ArrayList<>();
    public static boolean onSignaturePath = false;
    public static String signaturePath = "";
    /**
     * Determines if user has scanned barcode to action
     */
    public static boolean barcodeToAction = false;

    public static List<ActionAttachement> actionAttachementsNoDuplicate() {
        // Removes duplicates using the equals and hashCode of ActionAttachement, refills the
        // shared list in place in HashSet order rather than the original order, and returns that
        // same list.
        Set<ActionAttachement> set = new HashSet<>(actionAttachementsImg);
        actionAttachementsImg.clear();
        actionAttachementsImg.addAll(set);
        return actionAttachementsImg;
    }
}
