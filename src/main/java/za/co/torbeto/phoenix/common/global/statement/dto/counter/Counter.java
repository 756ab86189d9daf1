/*
 * Hands out consecutive indexes from a start value up to a ceiling, and picks a bottom margin from
 * whether the current index equals 2.
 */
package za.co.torbeto.phoenix.common.global.statement.dto.counter;

import java.util.concurrent.atomic.AtomicInteger;

public class Counter {
    private final AtomicInteger currentIndex;
    /**
     * Must not be null, since it is unboxed for the comparison in getNextIndex.
     */
    private final Integer maximumValue;

    public Counter(int initialIndex, Integer maximumValue) {
        this.currentIndex = new AtomicInteger(initialIndex);
        this.maximumValue = maximumValue;
    }

    /**
     * Returns the current index, then advances it while it is below the ceiling; after that it
     * keeps returning the ceiling. Start 1, maximum 3: calls yield 1, 2, 3, 3.
     */
    public int getNextIndex() {
        if (currentIndex.get() < maximumValue) {
            return this.currentIndex.getAndIncrement();
        }
        return this.currentIndex.get();
    }

    public final int getCurrentIndex() {
        return currentIndex.get();
    }

    public boolean isSecondPage(){
        return getCurrentIndex() == 2;
    }

    public String getMarginBottom(){
        return isSecondPage()? "5.5mm": "8mm";
    }
}
