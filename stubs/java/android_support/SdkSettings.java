// Stand-in for the rewarded-video SDK's settings: plain; the defaults serve.
package android_support;

public class SdkSettings {
}
