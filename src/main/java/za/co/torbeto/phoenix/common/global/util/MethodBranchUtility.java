package za.co.torbeto.phoenix.common.global.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.function.Function;

public final class MethodBranchUtility {

    private MethodBranchUtility() {
        throw new IllegalStateException("Utility class cannot be instantiated");
    }

    /**
     * <p> Simulates a method that has several return points
     * Each if statement and function gets put into an object {@link IfStatement}
     * The Collection of if statement objects is passed to a function which then iterates them, testing their conditions,
     * and execute the first function for which the boolean condition is true.
     * One can add additional code to each function to do other things other than just returning a value
     *
     * @param ifStatementCollection Branched methods (returns and functions / method contents)
     * @param defaultValue          The default value returned if none of the ifs are fulfilled
     * @param <A>                   The type of the parameter that is passed to the applied function
     * @param <R>                   The type of what you will be returning
     * @return The result of the first applicable function, or the default value
     */
    public static <A, R> R selectAndApplyCorrectIfStatement(Collection<IfStatement<A, R>> ifStatementCollection, R defaultValue) {
        // The first statement whose condition is true wins, so collection order decides priority.
        // Conditions were fixed when the statements were added, not evaluated here.
        for (IfStatement<A, R> ifStatement : ifStatementCollection) {
            if (ifStatement.fulfilsCondition()) {
                // Whatever the function returns, including null, is returned. The default applies
                // only when no condition holds.
                return ifStatement.getApplicableFunction().apply(ifStatement.getArgument());
            }

        }
        // An empty collection also yields the default.
        return defaultValue;
    }

    /**
     * Executes the correct function for the condition that fulfils the if condition
     *
     * @param branchedMethod Branched methods (returns and functions / method contents)
     * @param defaultValue   The default value returned if none of the ifs are fulfilled
     * @param <A>            The type of the parameter that is passed to the applied function
     * @param <R>            The type of what you will be returning
     * @return The result of the first applicable function, or the default value
     */
    public static <A, R> R selectAndApplyCorrectIfStatement(BranchedMethod<A, R> branchedMethod, R defaultValue) {
        return selectAndApplyCorrectIfStatement(branchedMethod.getIfStatementCollection(), defaultValue);
    }

    /**
     * The condition is a stored boolean, captured once at construction, not a predicate
     * re-evaluated on each selection.
     */
    private static class IfStatement<A, R> {

        private final boolean condition;

        private final Function<A, R> applicableFunction;
        private final A argument;

        public IfStatement(boolean condition, Function<A, R> applicableFunction, A argument) {
            this.condition = condition;
            this.applicableFunction = applicableFunction;
            this.argument = argument;
        }

        public Function<A, R> getApplicableFunction() {
            return applicableFunction;
        }

        public A getArgument() {
            return argument;
        }

        public boolean fulfilsCondition() {
            return condition;
        }

    }

    public static class BranchedMethod<A, R> {

        /**
         * ArrayList keeps insertion order, so earlier addIfStatement calls take precedence.
         */
        private final Collection<IfStatement<A, R>> ifStatementCollection = new ArrayList<>();
        private A argument;

        /**
         * Each IfStatement captures the argument when it is added. A new argument applies only to
         * statements added after this call.
         */
        public void setArgument(A argument) {
            this.argument = argument;
        }

        public BranchedMethod(A argument) {
            this.argument = argument;
        }

        /**
         * Returns the live list, so additions through it change later selections.
         */
        public Collection<IfStatement<A, R>> getIfStatementCollection() {
            return ifStatementCollection;
        }

        public A getArgument() {
            return argument;
        }

        public void addIfStatement( boolean condition, Function<A, R> function ) {
            this.ifStatementCollection.add(new IfStatement<>(condition, function, this.argument));
        }
    }
}
