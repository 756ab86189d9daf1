/*
 * AsyncTask whose background step does no work and yields null as its result.
 */
package za.co.talderex.priviro;

import android.os.AsyncTask;

public class RequestSessionIDAsync extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] objects) {
                return null;
        }

}
