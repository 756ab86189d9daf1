/*
 * Holds memo information as a serializable value: which memo service applies, the memo date, and a
 * flag saying whether the item is a memo.
 */
package za.co.torbeto.phoenix.common.global.memo.dto;

import java.io.Serializable;
import java.time.LocalDate;

import za.co.torbeto.phoenix.common.global.memo.enums.MemoServiceType;

/**
 * This class is used to carry forward the memo details.
 */
public class MemoDetails implements Serializable {

    /**
     * Fixed so serialized instances stay readable after compatible changes to the class.
     */
    private static final long serialVersionUID = -4339186391897922758L;
    private MemoServiceType memoServiceType;
    private LocalDate memoDate;
    private boolean isMemo;

    /**
     * Only constructor, so every instance must be built with all three values; there is no
     * no-argument form.
     */
    public MemoDetails(MemoServiceType memoServiceType, LocalDate memoDate, boolean isMemo) {
        this.memoServiceType = memoServiceType;
        this.memoDate = memoDate;
        this.isMemo = isMemo;
    }

    public MemoServiceType getMemoServiceType() {
        return memoServiceType;
    }

    public LocalDate getMemoDate() {
        return memoDate;
    }

    public boolean isMemo() {
        return isMemo;
    }

    public void setMemoServiceType(MemoServiceType memoServiceType) {
        this.memoServiceType = memoServiceType;
    }

    public void setMemoDate(LocalDate memoDate) {
        this.memoDate = memoDate;
    }

    /**
     * Setter named setMemo pairs with isMemo() so bean tools see a boolean property named memo.
     */
    public void setMemo(boolean memo) {
        isMemo = memo;
    }

    @Override
    public String toString() {
        return "MemoDetails{" +
                "memoServiceType=" + memoServiceType +
                ", memoDate=" + memoDate +
                ", isMemo=" + isMemo +
                '}';
    }
}
