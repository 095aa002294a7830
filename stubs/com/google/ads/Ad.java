// Stand-in for the ad service's Ad type (the ad service can't be had here): something that
// shows ads and reports to an AdListener.
package com.google.ads;

public interface Ad {
}
