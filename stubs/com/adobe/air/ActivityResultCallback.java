// Stand-in for the AIR runtime's Java API: takes the results of activities started for a result.
package com.adobe.air;

import android.content.Intent;

public interface ActivityResultCallback {

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
