/** Where DebugLog would write; the logger's bodies are empty, so nothing uses it. */
public interface LogWriter
{
}
