/*
 * Keeps a ten-entry high-score table, plus two spare strings and four spare ints, in a MIDP record
 * store with one value per record, all held as text. Records 1-10 hold names, 11-20 scores, 21-22
 * the strings and 23-26 the ints. The constructor creates these records if the store has too few,
 * then loads everything into the arrays. Changes go only to the arrays and set bDirty, indexed by
 * record id minus one. They reach the store when save() or closeRecStore runs.
 */
package game;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class hiscore
{
	// settable values
	public static final int iNofHiscores = 10;
	public static final int iNofStrings = 2;
	public static final int iNofInts  = 4;
	private static final int iNofRecs  = 2*iNofHiscores+iNofStrings+iNofInts;

	private boolean bDirty[];


	// hiscores
	public int iHiscore[] = new int[iNofHiscores];
	private String sStrings[] = new String[iNofStrings];
	public int iInts[] = new int[iNofInts];


	// names
	private static final String sName = "savedata1";
	public String sHiscore[] = new String[iNofHiscores];


	private RecordStore store = null;


	public hiscore()
	{
		try
		{
			store = RecordStore.openRecordStore(sName, true); // Create if not exist

			// Create the actual records
			if (store.getNumRecords() < iNofRecs)
			{
				int id = 0;
				byte[] abyte = new byte[]{48};
				
				// A fresh store numbers records from 1, so this adds iNofRecs+1 records each
				// holding '0', which toint later reads as 0.
				for (int c = 0; c <= iNofRecs; c++) // Reserved
					store.addRecord(abyte, 0, 1);

				for (int c=0; c<iNofHiscores; c++)
				{
					// First hiscore
					id = 1 + c;
					// Names start as AAA, while the score records keep '0'.
					save(id, "AAA");
				}
				
			}
		} catch(Exception e)
		{
			System.out.println("Exception (cnstrctr):"+e);
		}



		int id = 1;
		for (int c=0; c<iNofHiscores; c++) sHiscore[c] = sLoad(id++);
		for (int c=0; c<iNofHiscores; c++) iHiscore[c] = iLoad(id++);
		for (int c=0; c<iNofStrings; c++) sStrings[c] = sLoad(id++);
		for (int c=0; c<iNofInts; c++) iInts[c] = iLoad(id++);

		bDirty = new boolean[iNofRecs];
		for (int c=0; c<iNofRecs; c++) bDirty[c] = false;
	}


	public boolean addHiscore(String _name, int _points)
	{
		if (entersHiscore(_points))
		{
			// insert it
			int pos = 0;


			while (iHiscore[pos] >= _points) pos++;

			// create it at (pos)
			// shift others down, the lowest one is deleted

			for (int c = iNofHiscores-2; c>= pos; c--)
			{
				sHiscore[c+1] = sHiscore[c];	 bDirty[c+1] = true;
				iHiscore[c+1] = iHiscore[c];	 bDirty[iNofHiscores+c+1] = true;
			}

			sHiscore[pos] = _name;					bDirty[pos] = true;
			iHiscore[pos] = _points;				bDirty[iNofHiscores+pos] = true;

            return true;
		}

    return false;
	}



	public void closeRecStore()
	{
		save();

		if (store == null) return;

		try { store.closeRecordStore(); store=null; System.gc(); } catch (Exception e) { }
	}


	public boolean entersHiscore(int _points) // return true if they entered up on the list!
	{
		// Strictly greater, so a score equal to the last entry does not get in.
		if (_points > iHiscore[iNofHiscores-1]) return true;
		return false;
	} // entersHiscore



	private int iLoad(int id)
	{
		return (toint(sLoad(id)));
	}


	// Hard reset on game save data
	public static void kill(String fName)
	{
  	try { RecordStore.deleteRecordStore(fName); } catch (Exception e) { }
	}



	private String sLoad(int id)
	{
		try
		{
			String sString = "";

			byte[] b = store.getRecord(id);

			if (b == null)
			{
				System.out.println("Record ID="+id+" doesn't exist");
				// A missing record reads as '0', while a store error gives null.
				return "0";
			}

			// Each byte is cast to a char directly.
			for (int i = 0; i<b.length; i++) sString += (char)(b[i]);

			return sString;
		}
		catch(RecordStoreException e)
		{
			System.out.println("Exception (load): "+e+" ID="+id);
			return null;
		}
	}





	public void save()
	{
		int id = 0; int c;

		// id is bumped before each call, so bDirty[0] writes record 1 and bDirty[10] writes record
		// 11.
		for (c=0; c<iNofHiscores; c++) if (bDirty[id++] == true) save(id, sHiscore[c]);
		for (c=0; c<iNofHiscores; c++) if (bDirty[id++] == true) save(id, iHiscore[c]+"");
		for (c=0; c<iNofStrings; c++) if (bDirty[id++] == true) save(id, sStrings[c]);
		for (c=0; c<iNofInts; c++) if (bDirty[id++] == true) save(id, iInts[c]+"");

		for (c=0; c<iNofRecs; c++) bDirty[c] = false;
	}




	private void save(int id, String data)
	{
		byte[] b = data.getBytes();

		try
		{
			store.setRecord(id, b, 0, b.length);
		}
		catch (RecordStoreException e)
		{
			System.out.println("Exception (save): "+e+" ID="+id);
		}
	}



	/**
	 * Ints use bDirty slots 22 to 25, which are records 23 to 26; saveString's strings use slots
	 * 20 and 21, which are records 21 and 22.
	 */
	public void saveInt(int c, int val) {	iInts[c] = val; bDirty[iNofRecs-iNofInts+c]=true; }
	public void saveString(int c, String val) { sStrings[c] = val; bDirty[iNofRecs-iNofInts-iNofStrings+c]=true; }



	private int toint(String s)
	{
		int v = 0;
		for (int c=0; c<s.length(); c++)
		{
			v *= 10;
			// Reads decimal digits only: "123" gives ((1*10)+2)*10+3 = 123.
			v += (s.charAt(c)-48); // 48 + number is the representation
		}

		return v;
	}

} // class
