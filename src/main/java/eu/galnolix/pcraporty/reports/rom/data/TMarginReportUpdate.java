/*
 * Scheduled job that decides whether to regenerate the margin report and send notifications. run
 * reads the settlement period parameter and finds the header for that period. With no header it
 * hands over to the base run at once. Otherwise it works out the planned update moment from the
 * frequency and hour parameters, adding 150 seconds when the last logged run ended with status 2.
 * It calls the base run only if that moment has passed and the header was not updated at or after
 * it. processJob recalculates and saves the report, then passes the result to the sender.
 */
package eu.galnolix.pcraporty.reports.rom.data;

import eu.galnolix.jobscheduler.TSystemJobThread;
import eu.galnolix.jpadb.IJPQLFilter;
import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.jpadb.TJPQLFilterFactory;
import eu.galnolix.jpadb.model.TEntity;
import eu.galnolix.params.data.TParam;
import eu.galnolix.params.data.TParamUtil;
import eu.galnolix.pcmdb.model.TTask;
import eu.galnolix.pcutils.DateUtil;
import eu.galnolix.pcutils.TObjectUtil;

import java.util.Collection;
import java.util.Date;
import java.util.List;

public class TMarginReportUpdate extends TSystemJobThread {

	public static final String UPDATE_IS_PLANNED_ON = "Aktualizacja danych i wysłanie powiadomień nastąpi ";
	public static final String UPDATE_UNNECESSARY = "Aktualizacja nie jest konieczna... Koniec zadania";

	/**
	 * processJob uses this without a null check, so setSender must be called before the job
	 * reaches it.
	 */
	private TAbstractMarginReportNotificationSender sender;

	/**
	 * <p>
	 * Constructor.
	 * </p>
	 * 
	 * @param db
	 *            a {@link eu.galnolix.jpadb.TJPADatabase} object.
	 * @param task
	 *            a {@link eu.galnolix.pcmdb.model.TTask} object.
	 */
	public TMarginReportUpdate(TJPADatabase db, TTask task) {
		super(db, task);
	}

	/**
	 * <p>
	 * Getter for the field <code>sender</code>.
	 * </p>
	 * 
	 * @return a {@link eu.galnolix.pcraporty.reports.rom.data.TAbstractMarginReportNotificationSender} object.
	 */
	public TAbstractMarginReportNotificationSender getSender() {
		return sender;
	}

	/**
	 * <p>
	 * Setter for the field <code>sender</code>.
	 * </p>
	 * 
	 * @param sender
	 *            a {@link eu.galnolix.pcraporty.reports.rom.data.TAbstractMarginReportNotificationSender} object.
	 */
	public void setSender(TAbstractMarginReportNotificationSender sender) {
		this.sender = sender;
	}

	/** {@inheritDoc} */
	@Override
	public void run() {

		// If the period parameter is missing, run does nothing at all.
		TParam period = readParamByEnum(TParamUtil.TParamEnum.romOkresRozliczeniowy);

		if (period != null) {
			TRapMarObrNaglowek header = readRomNaglowek(Short.valueOf(period.getWartosc()));

			// With no header for the current period, the base run happens with no time check.
			if (header == null) {
				super.run();
				return;
			}

			// jesli poprzednie wykonanie programu wykonalo się błędem
			if (!isNoBreak() && checkForErrorInLastTry()) {
				// dodaję przesunięcie do wyznaczonej daty aktualizacji
				// i dopiero sprawdzam czy akutalizacja jest potrzebna
				Date lastJob = countUpdateDate();
				Date updateDate = addTimeBreakToDateOfLastJob(lastJob);

				// Example: the update is due today at 22:00, it is now 22:05, and the last update
				// was at 21:00, so the job runs. If the last update was at 22:01, it does not.
				if (updateDate.compareTo(new Date()) <= 0 && (header.getDataOstAkt() == null || header.getDataOstAkt().compareTo(updateDate) < 0))
					super.run();

				return;

			}
			// jesli jest czas i zachodzi potrzeba aktualizacji to zostanie wyzwolony processJOb

			else {
				Date updateDate = countUpdateDate();
				if (updateDate.compareTo(new Date()) <= 0 && (header.getDataOstAkt() == null || header.getDataOstAkt().compareTo(updateDate) < 0))
					super.run();

				return;

			}
		}
	}

	/**
	 * The frequency defaults to DAILY when its parameter is missing. The hour parameter has no
	 * null check, and its parsed integer goes unchanged to DateUtil.fromHourAndMinutes.
	 */
	private Date countUpdateDate() {
		TParam updateFrequency = readParamByEnum(TParamUtil.TParamEnum.romCzestotliwosc);
		TParam hour = readParamByEnum(TParamUtil.TParamEnum.romGodzWykonania);

		// sposob wyznaczania momentu aktualizacji raportów
		UpdateFrequency frequency = UpdateFrequency.DAILY;

		if (updateFrequency != null)
			frequency = TEntity.getEnumValue(UpdateFrequency.values(), Short.valueOf(updateFrequency.getWartosc()));

		// godzina na którą zaplanowana jest aktualizacja danych
		int hourAndMinutes = Integer.parseInt(hour.getWartosc());

		// baza dla obliczen zaleznych od okresu miesiac, kwartal, rok
		switch (frequency) {

		// Every non-daily case applies the same hour value to the last day of the current week,
		// decade, month, quarter or year.
		case END_OF_WEEK:
			return DateUtil.fromHourAndMinutes(hourAndMinutes, DateUtil.lastDayOfCurrentWeek());
		case END_OF_DECADE:
			return DateUtil.fromHourAndMinutes(hourAndMinutes, DateUtil.lastDayOfCurrentDecade());
		case END_OF_MONTH:
			return DateUtil.fromHourAndMinutes(hourAndMinutes, DateUtil.lastDayOfCurrentMonth());
		case END_OF_QUARTER:
			return DateUtil.fromHourAndMinutes(hourAndMinutes, DateUtil.lastDayOfCurrentQuarter());
		case END_OF_YEAR:
			return DateUtil.fromHourAndMinutes(hourAndMinutes, DateUtil.lastDayOfCurrentYear());
		case DAILY:
		default:
			return DateUtil.fromHourAndMinutes(hourAndMinutes);
		}
	}

	private Date addTimeBreakToDateOfLastJob(Date updateDate) {
		Date result = null;
		// 5 * 30 * 1000 = 150000 ms, which is 2.5 minutes.
		result = new Date(updateDate.getTime() + (5 * 30 * 1000)); // 2,5 min

		return result;

	}

	/**
	 * This always returns false, so the error branch depends only on checkForErrorInLastTry.
	 */
	private boolean isNoBreak() {
		return false;
	}

	/**
	 * Sprawdza czy poprzednie wykonanie zadania zakończyło się statusem error
	 */
	private boolean checkForErrorInLastTry() {
		// Reads the status of the latest tasklog row for taskid 4. Status 2 counts as an error,
		// and a missing row counts as no error.
		String query = " select status from tasklog  where start in (select max(start) from tasklog where taskid=4) and taskId = 4 ";

		Integer status = (Integer) db.getNativeQuerySingleResult(query, new Object[] { null });

		if (status == null)
			return false;

		if (status == 2)
			return true;
		else
			return false;

	}

	/**
	 * The header must match the period's start and end dates exactly. The first match wins.
	 */
	protected TRapMarObrNaglowek readRomNaglowek(short period) {
		List<TRapMarObrNaglowek> headers = db.getEntityList(TRapMarObrNaglowek.class,
		        TJPQLFilterFactory.and(
		                TJPQLFilterFactory.equal(TRapMarObrNaglowek.class, "dataPocz", TRapMarUtils.getDataPoczDlaOkresu(period)),
		                TJPQLFilterFactory.equal(TRapMarObrNaglowek.class, "dataKonc", TRapMarUtils.getDataKoncDlaOkresu(period))), null);

		return !TObjectUtil.nullOrEmpty(headers) ? headers.get(0) : null;
	}

	private TParam readParamByEnum(TParamUtil.TParamEnum penum) {
		return (TParam) db.getEntity(TParam.class, penum.getParamPK());
	}

	@SuppressWarnings("rawtypes")
	protected JobStatus processJob() throws Exception {
		// generuje raport
		final TRapMarObrEngine engine = new TRapMarObrEngine(db);
		// The ids of the sales document types come from a binary parameter, joined into a
		// comma-separated string for the engine.
		engine.setTypDokIds(TObjectUtil.getElementsSeparatedByComa((Collection) TParamUtil.readBinaryValue(db, TParamUtil.TParamEnum.romTypDokSprzedaz)));

		engine.calculateAndSaveToDb();

		// If the engine fails or the sender is not configured, an exception is thrown. Otherwise
		// the sender's success sets the job status.
		if (engine.isSuccess()) {
			sender.setReportResult(engine.getResult());
			if (sender.isConfigured()) {
				sender.send();
				return sender.isSuccess() ? JobStatus.SUCCESS : JobStatus.FAILURE;
			} else
				throw new Exception("Nieskonfigurowany mail sender");
		} else
			throw new Exception(engine.getResult().getInfo().getMessage());
	}

}
