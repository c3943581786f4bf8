package belvabex.he.remote868MHz.Model;

	/**
 * The generic central command object to hold command data for transmission.
 */
public interface ICmdFragment
{
	/**
	 * Per-command contract: its bytes, repeat count, and a validity check with matching error
	 * text.
	 */
	boolean isCmdDataEntryValid();
	byte[] getCmdBytes();
	String getErrorString();
	int getRepeatCount();
}
