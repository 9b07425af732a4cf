package com.velvedex.wave.entity;

import com.velvedex.wave.utility.LogFile;
import com.velvedex.wave.utility.Utility;
import com.velvedex.wave.utility.WebtopProps;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;

/**
 * The EntityLoader class loads the entities either from the old single
 * entities file or from the files below the entity directory.
 *
 * If the old entities file is present, its entities are put into the default
 * group, the file is backed up and the file entitydir/entity.group is written
 * with its default view.
 */
class EntityLoader
{
	/**
	 * Static, so each new loader overwrites the paths used by every other loader.
	 */
	protected static String _oldFile = null, _baseGroupsFile = null;

	String defaultview = null;

	protected EntityFactory _factory = null;

	protected EntityLoaderType1 _type1Loader = new EntityLoaderType1();

	protected EntityLoaderType2 _type2Loader = new EntityLoaderType2();

	EntityLoader(EntityFactory factory)
	{
		_factory = factory;

		_oldFile = Utility.expandPath("ee.entityfile",
				"%%/etc/webtop/entities/entities");

		_baseGroupsFile = WebtopProps.getInstance().getFileProperty(
				"ee.entitydir")
				+ File.separator + "entity.group";
	}

	/**
	 * loads entities i.e. adds them to factory. Also add subgroups to groups
	 * and members to groups. Using old format, a default view entity set is
	 * created for the entities specified in the old entities file.
	 */
	public void loadEntities(Hashtable entities, Map groups) throws IOException
	{
		// The mere existence of the old file selects the old format; parse errors do not fall back
		// to the new one.
		if (useOldFormat())
		{
			boolean parsed = false;
			try

			{
				// The default group must exist before parsing, because each parsed entity is added
				// to it.
				addDefaultGroup(groups);

				String defaultView = _type1Loader.parsefile(entities, _factory,
						_oldFile, groups);
				parsed = true;

				writeGroupFile(defaultView);

				EntityGroup group = (EntityGroup) groups.get("<default>");

				group.setDefaultView(defaultView);

				group.saveAll();

				// Moving the old file away, once the new files are saved, makes the next start use
				// the new format.
				backupOldEntitiesFile();
			}
			catch (FileNotFoundException FNFE)
			{
				if (parsed)
					throw FNFE;
			}
		}
		else
		{
			_type2Loader.parsefiles(entities, _factory, _oldFile, groups);
		}
	}

	protected void addDefaultGroup(Map groups)
	{
		EntityGroup group = _factory.getNewEntityGroup("<default>", null);

		groups.put("<default>", group);
	}

	protected void backupOldEntitiesFile() throws IOException
	{
		String backupName = _oldFile + ".old.bak";

		LogFile.println("Backing up old entities file " + _oldFile);

		File f1, f2;

		f1 = new File(_oldFile);
		f2 = new File(backupName);

		LogFile.println("Moving " + _oldFile + " to " + backupName);

		// A failed move is reported, so the old file is not converted again at the next start.
		if (!f1.renameTo(f2))
			throw new IOException("Could not move " + _oldFile + " to " + backupName);
	}

	protected void writeGroupFile(String defaultView) throws IOException
	{
		if (Utility.debug())
		{
			Utility.debug(20,
					"EntityLoader:writeGroupFile: writing: " + _baseGroupsFile);
		}

		FileWriter writer;

		// Overwrites any existing entity.group in the entity directory with only the default view
		// line.
		writer = new FileWriter(_baseGroupsFile);

		writer
				.write("entityset(view=\"" + defaultView + "\")\n");

		writer.close();
	}

	protected void writeNewFiles(Hashtable entities) throws IOException
	{
		Enumeration ents = entities.elements();

		EntityNode node = null;

		while (ents.hasMoreElements())
		{
			node = (EntityNode) ents.nextElement();

			node.save();
		}
	}

	protected boolean useOldFormat() throws IOException
	{
		try
		{
			// Opening and closing the file is only an existence and readability test; nothing is
			// read.
			FileReader file = new FileReader(_oldFile);

			file.close();

			if (Utility.debug())
			{
				Utility.debug(9, "EntityLoader: using old format");
			}

			return true;
		}
		catch (FileNotFoundException FNFE)
		{
		}

		return false;
	}
}
