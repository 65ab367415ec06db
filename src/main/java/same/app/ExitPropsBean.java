/*
 * Holds one promoted app's display name and package id, as filled in by GetJson.
 */
package same.app;

/**
 * One promoted app of the exit dialog.
 */
public class ExitPropsBean {
    String name;
    String packageName;
}
