/*
 * Holds either a successful value or the exception raised instead, and callers tell the two apart
 * with instanceof on Success or Error.
 */
package za.co.talderex.priviro;

public abstract class Result<T> {

        /**
         * The private constructor means only the nested classes can extend Result.
         */
        private Result() {}

        public final static class Success<T> extends Result<T> {
                public T data;

                public Success(T data) {
                        this.data = data;
                }
        }

        public final static class Error<T> extends Result<T> {

                public Exception exception;

                public Error(Exception e) {
                        this.exception = e;
                }
        }
}
