/*
 * Job that runs the given loader classes one after another in list order. Before each one it
 * checks for interruption, then builds the loader by reflection and calls loadData. An exception
 * from any loader skips the rest and propagates out of processJob.
 */
package eu.galnolix.pcraporty.hurtownia.jobs;

import eu.galnolix.jobscheduler.TSystemJobThread;
import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.pcmdb.model.TTask;

import java.util.List;

public class THDLoaderJob extends TSystemJobThread
{
	private List<Class<? extends THDLoader>> loaders;

	public THDLoaderJob(TJPADatabase db, TTask task, List<Class<? extends THDLoader>> loaders)
	{
		super(db, task);
		this.loaders = loaders;
	}

	public JobStatus processJob() throws Exception
	{
		for(Class<? extends THDLoader> loaderType : loaders){
			throwExceptionIfInterrupted();
			// Each loader class needs a public constructor taking TSystemJobThread, or
			// getConstructor throws NoSuchMethodException.
			THDLoader loader = loaderType.getConstructor(TSystemJobThread.class).newInstance(this);
			loader.loadData();
		}

		return JobStatus.SUCCESS;
	}
}
