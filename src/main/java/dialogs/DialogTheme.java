package dialogs;

public enum DialogTheme {
    LIGHT, DARK
}
