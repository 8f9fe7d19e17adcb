/**
 * Builds a "GID:..,CID:..,TID:..,PID:..,VID:.." string and passes it, prefixed, to verify with one
 * of two fixed codes, alternating on the parity of the shared counter. Verify returns true for any
 * input, so report does too.
 */
public class Stats {
	public static int counter = 0;
	public static Sender sink = null;

	public static boolean verify(String s, String s1, int i)	{
		return true;
	}

	public static boolean verify(String s, String s1)	{
		return verify(s, s1, 2);
	}

	public static boolean report(int gid, String cid, int pid, int vid, int tid)	{
		StringBuffer sb = new StringBuffer();	
		sb.append("GID:");
		sb.append(gid);
		sb.append(',');
		sb.append("CID:");
		sb.append(cid);
		sb.append(',');
		sb.append("TID:");
		sb.append(tid);
		sb.append(',');
		sb.append("PID:");
		sb.append(pid);
		sb.append(',');
		sb.append("VID:");
		sb.append(vid);
		if (( counter & 1 ) == 0)	
		{
			counter++;
			return verify("YOUR_APP_CODE" + sb.toString(), "10600000001");
		}
		counter++;
		return verify("YOUR_APP_CODE" + sb.toString(), "10600000002");
  	}
}
