package com.qq.e.comm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the GDT ad service: its ads, kept in memory per position id, are put here by the
 * caller (a test, the start, the game) as { title, description, icon URL }.
 */
public final class AdInventory {

    private static final Map<String, List<String[]>> ADS = new HashMap<>();

    public static void add(String posId, String title, String desc, String iconUrl) {
        if (!ADS.containsKey(posId)) {
            ADS.put(posId, new ArrayList<String[]>());
        }
        ADS.get(posId).add(new String[] { title, desc, iconUrl });
    }

    public static List<String[]> get(String posId) {
        return ADS.containsKey(posId) ? ADS.get(posId) : Collections.<String[]>emptyList();
    }

    public static void clear() {
        ADS.clear();
    }
}
