/*
 * Shares one emulator-hosted canvas among all test classes. canvas() boots the emulator lazily
 * under a class-wide lock, and LOCK wraps each test in the canvas's own monitor. Every test must
 * reach the canvas through canvas(), so the first caller pays for startup and the rest get the
 * same instance.
 */
import org.junit.rules.TestRule;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.junit.runners.model.Statement;

/**
 * Starts the Sol4p MIDlet once under MicroEmulator's headless host, which also sets up the device
 * that images and graphics need, and stops the canvas's timer so that tests tick it themselves.
 */
class Emulator
{
  private static BoardCanvas canvas;
  /** Runs a test holding the canvas, as its own handlers do, so the emulator's repaints wait. */
  static final TestRule LOCK = (test, description) -> new Statement()
  {
    public void evaluate() throws Throwable
    {
      // The first call to canvas() here may also boot the emulator.
      synchronized (canvas())
      {
        test.evaluate();
      }
    }
  };
  
  static synchronized BoardCanvas canvas() throws InterruptedException
  {
    if (canvas == null)
    {
      // Set before Headless.main runs, so AWT never tries to open a window.
      System.setProperty("java.awt.headless", "true");
      Headless.main(new String[] { "--appclassloader", "system", "Sol4p" });
      canvas = ((Sol4p)MIDletBridge.getCurrentMIDlet()).canvas;
      // The canvas is shown, and its timer started, on the emulator's event thread.
      for (int i = 0; (i < 100) && (!canvas.isShown()); i++) {
        Thread.sleep(50);
      }
      canvas.hideNotify();
    }
    return canvas;
  }
}
