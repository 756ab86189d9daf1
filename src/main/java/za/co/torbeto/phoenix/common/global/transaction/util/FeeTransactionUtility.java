/*
 * Computes once, when the class loads, the posting transaction types treated as fees: those whose
 * enum name ends in _FEE and contains none of MC, BZ or ADDTNL_CHQ_ACCT anywhere in the name.
 * getFeeTransactionTypes prints that array to standard output and returns it, and contains tests
 * membership against the same array.
 */
package za.co.torbeto.phoenix.common.global.transaction.util;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import za.co.torbeto.phoenix.common.global.transaction.enums.PostingTransactionType;

public final class FeeTransactionUtility
{
    private static final PostingTransactionType[] FEE_TRANSACTION_TYPES;

    /**
     * Returns true only when sample holds none of the checks as a substring. A match inside a
     * longer word still counts, and an empty checks list gives true.
     */
    private static boolean doesNotContain(String sample, String... checks)
    {
        for (String next : checks)
        {
            if (sample.contains(next))
            {
                return false;
            }
        }

        return true;
    }

    static
    {
        final List<PostingTransactionType> LIST = new ArrayList<>();

        // values() is walked in declaration order, so the resulting array keeps the enum's order.
        for (PostingTransactionType nextPostTransType : PostingTransactionType.values())
        {
            String nextNameOfPostType = nextPostTransType.name();
            if (nextNameOfPostType.endsWith("_FEE") && (doesNotContain(nextNameOfPostType, "MC", "BZ", "ADDTNL_CHQ_ACCT")))
            {
                LIST.add(nextPostTransType);
            }
        }
        FEE_TRANSACTION_TYPES = LIST.toArray(new PostingTransactionType[0]);
    }

    private FeeTransactionUtility()
    {
        throw new UnsupportedOperationException("Utility class");
    }
    
    public static PostingTransactionType[] getFeeTransactionTypes()
    {
        PrintStream out = System.out;
        out.println(Arrays.toString(FEE_TRANSACTION_TYPES));
        // Returns the same array that contains scans, not a copy, and writes it to standard output
        // on every call.
        return FEE_TRANSACTION_TYPES;
    }

    public static boolean contains(PostingTransactionType postingTransactionType)
    {
        for (PostingTransactionType next : FEE_TRANSACTION_TYPES)
        {
            // Enum constants are singletons, so == is enough; a null argument never matches and
            // gives false.
            if (next == postingTransactionType) return true;
        }
        return false;
    }
}
