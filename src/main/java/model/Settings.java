package model;

/**
 * The settings that PageModel is built with.
 */
public class Settings {
}
