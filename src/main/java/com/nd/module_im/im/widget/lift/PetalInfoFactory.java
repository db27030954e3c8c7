package com.nd.module_im.im.widget.lift;

import java.util.ArrayList;
import java.util.List;

/** The petal animations that a text message's words set off. */
public class PetalInfoFactory {
    /**
     * A single shared instance holds the fixed list of triggers built in the constructor.
     */
    public static final PetalInfoFactory instance = new PetalInfoFactory();

    private final List<PetalInfo> mPetals = new ArrayList<>();

    private PetalInfoFactory() {
        // The list order is the match order: the first trigger found in the text wins.
        mPetals.add(new PetalInfo("生日快乐", 0xFFFF8A80));
        mPetals.add(new PetalInfo("happy birthday", 0xFFFF8A80));
        mPetals.add(new PetalInfo("新年快乐", 0xFFFF5252));
        mPetals.add(new PetalInfo("happy new year", 0xFFFF5252));
    }

    /** The animation whose words the text holds, or null. */
    public PetalInfo getTriggerPetalInfo(String text) {
        if (text == null) {
            return null;
        }
        // Lower-casing the text lets "Happy Birthday" match the lower-case trigger; text without
        // letter case, such as the non-Latin triggers, is unaffected.
        String lower = text.toLowerCase();
        for (PetalInfo petal : mPetals) {
            // Matches a substring, so the trigger counts anywhere inside a longer message.
            if (lower.contains(petal.keyword)) {
                return petal;
            }
        }
        return null;
    }
}
