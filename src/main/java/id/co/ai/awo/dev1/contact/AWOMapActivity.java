/*
 * Map activity type that inherits all behaviour of AstraMapActivity unchanged.
 */
package id.co.ai.awo.dev1.contact;

public class AWOMapActivity extends AstraMapActivity {
}
