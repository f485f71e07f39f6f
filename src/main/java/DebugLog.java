/*
 * Declares an InputListener that can only be built from inside the class, with static settings for
 * verbosity, line count, log level, screen and file output, and four named options; every method
 * body is empty.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;

public class DebugLog implements InputListener
{
  private static DebugLog instance = null;
  private static boolean verbose = false;
  private static int maxLines = 10;
  private static int logLevel = 1;
  private static LogWriter logWriter = null;
  /**
   * Row 0 holds four option labels and row 1 holds a value label for each, matched by column.
   */
  private static String[][] debugOptions = { { "Show verbose", "Show enter/exit", "Show exception", "Show free memory" }, { "On", "On", "On", "On" } };
  /**
   * Starts at -1, which is outside the four option columns.
   */
  private static int selectedOption = -1;
  private static boolean inEnter = false;
  private static boolean enabled = false;
  private static int indent = 0;
  private static int indentWidth = 6;
  private static boolean logToScreen = true;
  private static boolean logToFile = false;
  private static boolean on = false;
  private static Command commandOn = null;
  private static Command commandOff = null;
  /**
   * One flag per option, in the same order as the columns of debugOptions.
   */
  private static boolean[] optionStates = { true, true, true, true };
  private static Throwable lastError = null;
  private static boolean ready = true;
  
  private DebugLog() {}
  
  public static void logMessage(String message) {}
  
  public static void logIf(boolean condition, String message) {}
  
  public void onShow() {}
  
  public void onHide() {}
  
  public void onPointerPressed(int x, int y) {}
  
  public void paint(Graphics g, boolean full) {}
  
  public void onPointerDragged(int x, int y) {}
  
  public void onPointerReleased(int x, int y) {}
  
  public void onKeyPressed(int keyCode, int gameAction) {}
  
  public void onCommand(Command command) {}
}
