package com.zalvomex.businesscard.db.model;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

/**
 * An entry of the sector (industry) picker: its code and its name.
 */
public class SectorItem {

    private int id;
    private String sector;

    public SectorItem(int id, String sector) {
        this.id = id;
        this.sector = sector;
    }

    public int getId() {
        return id;
    }

    public String getSector() {
        return sector;
    }

    /**
     * Orders sectors by name alphabetically as in Spanish, ignoring case and accents.
     */
    public static class SectorComparator implements Comparator<SectorItem> {

        private final Collator collator = Collator.getInstance(new Locale("es"));

        @Override
        public int compare(SectorItem first, SectorItem second) {
            return collator.compare(first.getSector(), second.getSector());
        }
    }
}
