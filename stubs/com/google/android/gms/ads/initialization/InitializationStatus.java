// Stand-in for the ads SDK's InitializationStatus: nothing to report here.
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
}
