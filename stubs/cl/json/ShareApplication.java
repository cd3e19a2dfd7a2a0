// Stand-in for react-native-share's cl.json.ShareApplication.
package cl.json;

public interface ShareApplication {
    String getFileProviderAuthority();
}
