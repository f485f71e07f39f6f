/*
 * Keeps one shared java.util.Random, so every draw in the program comes from a single sequence.
 */
import java.util.Random;

public class RandomSource
{
  private static Random random = new Random();
  
  /** 0..n-1. */
  public static int nextInt(int n)
  {
    return random.nextInt(n);
  }
}
