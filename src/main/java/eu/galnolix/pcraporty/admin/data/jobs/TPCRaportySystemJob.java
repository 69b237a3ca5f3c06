/*
 * Builds the scheduler job thread for each stored PCRaporty task, choosing by the task's type code
 * and by whether the database is the central one. Warehouse loader tasks get a THDLoaderJob with
 * an ordered list of loader classes, and the _MYSQL classes are used when the database reports
 * MariaDB. The report cleanup task gets a TRemoveOldReports fed with a map from each report header
 * class to an instance of its position class. Quartz is told, through DisallowConcurrentExecution,
 * not to run two executions of this job at the same time.
 */
package eu.galnolix.pcraporty.admin.data.jobs;

import eu.galnolix.jobscheduler.SystemJob;
import eu.galnolix.jobscheduler.TSystemJobThread;
import eu.galnolix.jobscheduler.jobs.TAktualizacjaDanychTowZeSklepow;
import eu.galnolix.jobscheduler.jobs.TAktualizacjaDanychTowZeSklepowCenyStany;
import eu.galnolix.jobscheduler.jobs.TAktualizacjaDanychTowZeSklepowCenyStany_PCM7;
import eu.galnolix.jobscheduler.jobs.TAktualizacjaDanychTowZeSklepowPCM7;
import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.jpadb.model.TAbstractReportHeader;
import eu.galnolix.jpadb.model.TAbstractReportPosition;
import eu.galnolix.jpadb.model.TEntity;
import eu.galnolix.pcmdb.model.TTask;
import eu.galnolix.pcraporty.hurtownia.jobs.THDAsortStrUpdater;
import eu.galnolix.pcraporty.hurtownia.jobs.THDAsortStrUpdater_MYSQL;
import eu.galnolix.pcraporty.hurtownia.jobs.THDDimensionLoader;
import eu.galnolix.pcraporty.hurtownia.jobs.THDIloscParagLoader;
import eu.galnolix.pcraporty.hurtownia.jobs.THDIloscParagLoader_MYSQL;
import eu.galnolix.pcraporty.hurtownia.jobs.THDLoader;
import eu.galnolix.pcraporty.hurtownia.jobs.THDLoaderJob;
import eu.galnolix.pcraporty.hurtownia.jobs.THDSprzedazZakupLoader;
import eu.galnolix.pcraporty.hurtownia.jobs.THDSprzedazZakupLoader_MYSQL;
import eu.galnolix.pcraporty.hurtownia.jobs.THDStanyLoader;
import eu.galnolix.pcraporty.hurtownia.jobs.THDStanyLoader_MYSQL;
import eu.galnolix.pcraporty.reports.historiatow.data.THistoriaTowaru;
import eu.galnolix.pcraporty.reports.historiatow.data.THistoriaTowaruPoz;
import eu.galnolix.pcraporty.reports.kontrakty.data.TKontraktHzc;
import eu.galnolix.pcraporty.reports.kontrakty.data.TKontraktHzcPoz;
import eu.galnolix.pcraporty.reports.koszyki.data.TKoszyki;
import eu.galnolix.pcraporty.reports.koszyki.data.TKoszykiPoz;
import eu.galnolix.pcraporty.reports.promocjesp.data.TPromocjeSp;
import eu.galnolix.pcraporty.reports.promocjesp.data.TPromocjeSpPoz;
import eu.galnolix.pcraporty.reports.promocjezak.data.TPromocjeZak;
import eu.galnolix.pcraporty.reports.promocjezak.data.TPromocjeZakPoz;
import eu.galnolix.pcraporty.reports.rom.data.TMarginReportNotificationSender;
import eu.galnolix.pcraporty.reports.rom.data.TMarginReportUpdate;
import eu.galnolix.pcraporty.reports.sprzedwdasort.data.TSprzedWgAsort;
import eu.galnolix.pcraporty.reports.sprzedwdasort.data.TSprzedWgAsortPoz;
import eu.galnolix.pcraporty.reports.zakwgasort.data.TZakupyWgAsort;
import eu.galnolix.pcraporty.reports.zakwgasort.data.TZakupyWgAsortPoz;
import eu.galnolix.pcraporty.reports.zbzestsp.data.TZbZestSp;
import eu.galnolix.pcraporty.reports.zbzestsp.data.TZbZestSpPoz;
import eu.galnolix.pcraporty.reports.zestdok.data.TZestDok;
import eu.galnolix.pcraporty.reports.zestdok.data.TZestPozDok;
import eu.galnolix.pcutils.TMapBuilder;
import eu.galnolix.servlet.ApplicationId;

import java.util.ArrayList;
import java.util.List;

import org.quartz.DisallowConcurrentExecution;

@DisallowConcurrentExecution
public class TPCRaportySystemJob extends SystemJob {

	@Override
	protected Short getAppType() {
		return ApplicationId.PCRaporty.getValue();
	}	
	
	/**
	 * Sales/purchase loader list with four classes: THDDimensionLoader first, THDAsortStrUpdater
	 * last; the list order is the order in which the classes reach THDLoaderJob, and a new list is
	 * built on every call.
	 */
	private List<Class<? extends THDLoader>> getSprzedazZakupLoaders() {
		List<Class<? extends THDLoader>> loaders = new ArrayList<>();
		loaders.add(THDDimensionLoader.class);
		loaders.add(THDIloscParagLoader.class);
		loaders.add(THDSprzedazZakupLoader.class);
		loaders.add(THDAsortStrUpdater.class);
		return loaders;
	}
	
	/**
	 * MariaDB counterpart of getSprzedazZakupLoaders with the same four positions; only
	 * THDDimensionLoader is shared, the other three are replaced by their _MYSQL classes.
	 */
	private List<Class<? extends THDLoader>> getSprzedazZakupLoaders_MYSQL() {
		List<Class<? extends THDLoader>> loaders = new ArrayList<>();
		loaders.add(THDDimensionLoader.class);
		loaders.add(THDIloscParagLoader_MYSQL.class);
		loaders.add(THDSprzedazZakupLoader_MYSQL.class);
		loaders.add(THDAsortStrUpdater_MYSQL.class);
		return loaders;
	}

	/**
	 * Stock loader list with three classes, keeping the same pattern as the sales list: dimension
	 * loader first, assortment updater last.
	 */
	private List<Class<? extends THDLoader>> getStanyLoaders() {
		List<Class<? extends THDLoader>> loaders = new ArrayList<>();
		loaders.add(THDDimensionLoader.class);
		loaders.add(THDStanyLoader.class);
		loaders.add(THDAsortStrUpdater.class);		
		return loaders;
	}

	/**
	 * MariaDB counterpart of getStanyLoaders; only the middle and last entries differ.
	 */
	private List<Class<? extends THDLoader>> getStanyLoaders_MYSQL() {
		List<Class<? extends THDLoader>> loaders = new ArrayList<>();
		loaders.add(THDDimensionLoader.class);
		loaders.add(THDStanyLoader_MYSQL.class);
		loaders.add(THDAsortStrUpdater_MYSQL.class);
		return loaders;
	}
	
	/**
	 * Pairs each report header class with a fresh instance of its position class;
	 * TRemoveOldReports only reads the position's table and header-id column names from it. A
	 * report type that is not registered here is never touched by the cleanup task, because only
	 * map keys are processed.
	 */
	@SuppressWarnings("unchecked")
	@Override
	protected TSystemJobThread createRemoveOldReportsTask(TJPADatabase db, TTask task) {

		TMapBuilder<Class<? extends TAbstractReportHeader>, TAbstractReportPosition> builder = new TMapBuilder<Class<? extends TAbstractReportHeader>, TAbstractReportPosition>();

		builder.setParam(TZbZestSp.class, new TZbZestSpPoz());
		builder.setParam(TZestDok.class, new TZestPozDok());
		builder.setParam(TZakupyWgAsort.class, new TZakupyWgAsortPoz());
		builder.setParam(TPromocjeZak.class, new TPromocjeZakPoz());
		builder.setParam(TSprzedWgAsort.class, new TSprzedWgAsortPoz());
		builder.setParam(TPromocjeSp.class, new TPromocjeSpPoz());
		builder.setParam(TKoszyki.class, new TKoszykiPoz());
		builder.setParam(THistoriaTowaru.class, new THistoriaTowaruPoz());
		builder.setParam(TKontraktHzc.class, new TKontraktHzcPoz());		
		
		// The built map becomes the reportsMap that TRemoveOldReports iterates inside one
		// transaction.
		return new TRemoveOldReports(db, task, builder.build());
	}


	/**
	 * Turns the task's stored type code into a TPCRaportyTask through TEntity.getEnumValue and
	 * switches on it; any type not handled in the branch taken returns null instead of a job
	 * thread.
	 */
	@Override
	protected TSystemJobThread createTaskJob(TJPADatabase db, TTask task) {

		TPCRaportyJobScheduler.TPCRaportyTask typ = TEntity.getEnumValue(TPCRaportyJobScheduler.TPCRaportyTask.values(), task.getTyp());

		// The central database additionally handles RomGenerator and KKObslugaZmianDb; the other
		// branch handles PCMObslugaZMianDb instead and uses the _PCM7 classes for the two
		// shop-data update jobs.
		if (db.isCentrala()) {
			
			switch (typ) {
			case HDSprzedZakupLoader:
				// The loader list is chosen per call from isMariaDB, so the same task type gets
				// the _MYSQL loaders on a MariaDB database and the default loaders otherwise.
				return new THDLoaderJob(db, task, 
							!db.isMariaDB() ? getSprzedazZakupLoaders() : getSprzedazZakupLoaders_MYSQL() );
			case HDStanyLoader:
				return new THDLoaderJob(db, task, 
							!db.isMariaDB() ? getStanyLoaders() : getStanyLoaders_MYSQL() );		
			case CzyszczenieTabelRaportowych:
				return createRemoveOldReportsTask(db, task);
			case RomGenerator:
				// The margin report update is given a notification sender built on the same
				// database before it is returned.
				TMarginReportUpdate marginUpdate = new TMarginReportUpdate(db, task);
				marginUpdate.setSender(new TMarginReportNotificationSender(db));
				return marginUpdate;
			case KKObslugaZmianDb:
				return new TPCRaportyDbChangeHandler(db, task);
			case AktualizacjaDanychOTowarachWSklepach:
				return new TAktualizacjaDanychTowZeSklepow(db, task);
			case AktualizacjaDanychRaportowychCenyStany: 
				return new TAktualizacjaDanychTowZeSklepowCenyStany(db, task);
			default: return null;
			}
			
		} else {

			// Loader and cleanup cases match the central branch; only the shop-data jobs and the
			// change-handler task type differ.
			switch (typ) {
			case HDSprzedZakupLoader:
				return new THDLoaderJob(db, task, 
							!db.isMariaDB() ? getSprzedazZakupLoaders() : getSprzedazZakupLoaders_MYSQL() );
			case HDStanyLoader:
				return new THDLoaderJob(db, task, 
						!db.isMariaDB() ? getStanyLoaders() : getStanyLoaders_MYSQL() );				
			case CzyszczenieTabelRaportowych:
				return createRemoveOldReportsTask(db, task);
			case AktualizacjaDanychOTowarachWSklepach:
				return new TAktualizacjaDanychTowZeSklepowPCM7(db, task);
			case AktualizacjaDanychRaportowychCenyStany: 
				return new TAktualizacjaDanychTowZeSklepowCenyStany_PCM7(db, task);
			// Both KKObslugaZmianDb (central) and PCMObslugaZMianDb (non-central) end up in the
			// same TPCRaportyDbChangeHandler.
			case PCMObslugaZMianDb:
				return new TPCRaportyDbChangeHandler(db, task);							
			default: return null;
			}			
			
		}

	}

}
