-- Schema of assets/awodb.sqlite, the database that DBHelper copies from assets on first start.
-- The build turns it into the asset (sqlite3); tables and columns are the ones the app's SQL names.
CREATE TABLE t_setup (_id INTEGER PRIMARY KEY, par_key TEXT, par_val TEXT);
CREATE TABLE t_last_synchronize_date (methodName TEXT PRIMARY KEY, lastUpdateDate TEXT);
CREATE TABLE t_brand (_id INTEGER PRIMARY KEY, brandId TEXT, brandName TEXT, imageUrl TEXT, isServiceAvailable TEXT, isShowInCatalogue TEXT, isShowInContact TEXT, isShowInNews TEXT, serviceDescription TEXT, imageContactUrl TEXT, imageServiceUrl TEXT, lastSynchronizeDate TEXT, isAUTO2000 TEXT);
CREATE TABLE t_model (_id INTEGER PRIMARY KEY, modelId TEXT, modelName TEXT, imageIconUrl TEXT, imageUrl TEXT, mainImageUrl TEXT, imageCoverFlowUrl TEXT, displayOrder TEXT, brandName TEXT, brandId TEXT, lastSynchDate TEXT, lastSynchronizeDate TEXT);
CREATE TABLE t_model_action (_id INTEGER PRIMARY KEY, modelId TEXT, maImageId TEXT, maImg TEXT, maThumbnailImg TEXT, lastSynchDate TEXT, lastSynchronizeDate TEXT, brandId TEXT);
CREATE TABLE t_model_colors (_id INTEGER PRIMARY KEY, modelId TEXT, name TEXT, mainImageUrl TEXT, colorId TEXT, colorImageName TEXT, colorImageThumbnail TEXT, colorImageUrl TEXT, lastSynchronizeDate TEXT, colorRotationImageUrl TEXT, totalColorRotationImage TEXT);
CREATE TABLE t_model_360 (_id INTEGER PRIMARY KEY, colorId TEXT, colorImageRotation TEXT, cacheReady TEXT);
CREATE TABLE t_model_variants (_id INTEGER PRIMARY KEY, modelId TEXT, name TEXT, mainImageUrl TEXT, variantId TEXT, type TEXT, specification TEXT, lastSynchronizeDate TEXT);
CREATE TABLE t_model_variants_awo (_id INTEGER PRIMARY KEY, variantId TEXT, type TEXT, specification TEXT, indicatorPrice TEXT, modelId TEXT, name TEXT, mainImageUrl TEXT, lastSynchronizeDate TEXT);
CREATE TABLE t_variants_spec (_id INTEGER PRIMARY KEY, variantId TEXT, variantSpecCategory TEXT, variantSpecDetail TEXT);
CREATE TABLE t_variants_price (_id INTEGER PRIMARY KEY, variantId TEXT, area TEXT, price TEXT);
CREATE TABLE t_variants_spec_awo (variantId TEXT, variantSpecCategory TEXT, variantSpecDetail TEXT, variantPrice TEXT);
CREATE TABLE t_acc_int (_id INTEGER PRIMARY KEY, modelId TEXT, accessoriesId TEXT, imageThumbnailUrl TEXT, imageUrl TEXT, name TEXT, partNumber TEXT);
CREATE TABLE t_acc_ext (_id INTEGER PRIMARY KEY, modelId TEXT, accessoriesId TEXT, imageThumbnailUrl TEXT, imageUrl TEXT, name TEXT, partNumber TEXT);
CREATE TABLE t_news_brand (_id INTEGER PRIMARY KEY, brandId TEXT, newsId TEXT, city TEXT, title TEXT, newsImageUrl TEXT, publishedDate TEXT, expiredDate TEXT, newsSnip TEXT, shareLink TEXT, urlFrontImg TEXT, isHeadline TEXT, lastSynchronizeDate TEXT);
CREATE TABLE t_news_headlines (_id INTEGER PRIMARY KEY, brandId TEXT, newsId TEXT, city TEXT, title TEXT, newsImageUrl TEXT, publishedDate TEXT, expiredDate TEXT, newsSnip TEXT, shareLink TEXT, urlFrontImg TEXT, isHeadline TEXT, lastSynchronizeDate TEXT);
CREATE TABLE t_news_content (_id INTEGER PRIMARY KEY, newsId TEXT, content TEXT, lastSynchronizeDate TEXT);
CREATE TABLE t_city (_id INTEGER PRIMARY KEY, cityID TEXT, cityName TEXT, lastModifiedDate TEXT, lastSynchronizeDate TEXT);
CREATE TABLE t_contact (_id INTEGER PRIMARY KEY, brand TEXT, areaID TEXT, areaName TEXT, branchID TEXT UNIQUE, branchName TEXT, imageUrl TEXT, latitude TEXT, longitude TEXT, address TEXT, telephoneArea TEXT, telephones1 TEXT DEFAULT '', telephones2 TEXT DEFAULT '', telephones3 TEXT DEFAULT '', isShowroom TEXT, showroomWorkdaysTime TEXT, showroomSaturdayTime TEXT, isServices TEXT, servicesWorkdaysTime TEXT, servicesSaturdayTime TEXT, isParts TEXT, partsWorkdaysTime TEXT, partsSaturdayTime TEXT, isBodypaint TEXT, bodypaintWorkdaysTime TEXT, bodypaintSaturdayTime TEXT, branchSiaga TEXT, lastUpdate TEXT);
CREATE TABLE t_poi_submaster (_id INTEGER PRIMARY KEY, subMasterPoiID TEXT UNIQUE, subMasterPoiName TEXT, subMasterPoiImage TEXT, lastSynchronizeDate TEXT);
CREATE TABLE t_poi (_id INTEGER PRIMARY KEY, poiID TEXT UNIQUE, subMasterPoiID TEXT, poiName TEXT, poiBuilding TEXT, poiFloor TEXT, indonesianCityId TEXT, poiAddress TEXT, poiAddressNo TEXT, poiZipCode TEXT, poiPhone TEXT, poiLongitude TEXT, poiLatitude TEXT, distanceInKM TEXT, lastSynchronizeDate TEXT);
CREATE TABLE t_profile_creditsim (_id INTEGER PRIMARY KEY, idProfile TEXT, title TEXT, brand TEXT, model TEXT, variant TEXT, city TEXT, acp TEXT, dp_percent TEXT, dp_first TEXT, rate TEXT, tenor TEXT, installment TEXT, price TEXT, total TEXT, imageURL TEXT, position TEXT);
CREATE TABLE t_area_credit ([areaCreditId] INTEGER PRIMARY KEY, [areaCreditName] TEXT);
CREATE TABLE t_area_price ([_id] INTEGER PRIMARY KEY, [areaCreditId] TEXT, [price] TEXT, [variantId] TEXT);
CREATE TABLE [t_credit_profile] ( [_id] INTEGER PRIMARY KEY, [profileName] TEXT, [brandId] TEXT, [modelId] TEXT, [variantId] TEXT, [maThumbnailImg] TEXT, [vehiclePrice] TEXT, [city] TEXT, [acp] TEXT, [dp_percent] TEXT, [downPayment] TEXT, [timeInstallment] TEXT, [installment] TEXT, [totalFirstPayment] TEXT, [rate] TEXT, [modelName] TEXT, [creditProgramId] TEXT, [creditProgramName] TEXT, [isChangedDp] CHAR);
CREATE TABLE t_credit_program ([_id] INTEGER PRIMARY KEY, [acpRate] TEXT, [administrationFee] TEXT, [creditProgramName] TEXT, [depreciationRateI] TEXT, [depreciationRateII] TEXT, [depreciationRateIII] TEXT, [depreciationRateIV] TEXT, [endPeriod] TEXT, [insuranceFee] TEXT, [insuranceRate] TEXT, [publishRate] TEXT, [startPeriod] TEXT, [tjhIIIFee] TEXT, [lastSynchronizeDate] TEXT);
CREATE TABLE t_credit_program_temp ([_id] INTEGER PRIMARY KEY, [brandId] TEXT, [modelId] TEXT, [variantId] TEXT, [acpRate] TEXT, [administrationFee] TEXT, [creditProgramName] TEXT, [depreciationRateI] TEXT, [depreciationRateII] TEXT, [depreciationRateIII] TEXT, [depreciationRateIV] TEXT, [endPeriod] TEXT, [insuranceFee] TEXT, [insuranceRate] TEXT, [publishRate] TEXT, [startPeriod] TEXT, [tjhIIIFee] TEXT, [lastSynchronizeDate] TEXT);
CREATE TABLE t_credit_program_model ([_id] INTEGER PRIMARY KEY, [creditProgramId] TEXT, [brandId] TEXT, [modelId] TEXT);
CREATE TABLE t_user (_id INTEGER PRIMARY KEY, email TEXT, pwd TEXT, firstName TEXT, lastName TEXT, dob TEXT, address TEXT, city TEXT, Phone1 TEXT, Phone2 TEXT, loggedFlag TEXT, isLogged TEXT);
CREATE TABLE t_user_vehicle (_id INTEGER PRIMARY KEY, vehicleId TEXT, brand TEXT, variant TEXT, imageUrl TEXT, vin TEXT, stnkNo TEXT, stnkDate TEXT, year TEXT, description TEXT, lastBookingDate TEXT, awoMemberId TEXT, accountEmail TEXT, ownerFirstName TEXT, ownerLastName TEXT, ownerAddress TEXT, ownerCity TEXT, ownerPhone1 TEXT, ownerPhone2 TEXT, ownerEmail TEXT, vehicleSellId TEXT, statusSell TEXT, totalNotification TEXT, km TEXT, price TEXT, notes TEXT, totalViewer TEXT, showHistory TEXT, publishFor TEXT, sellImageUrl1 TEXT, sellImageUrl2 TEXT, sellImageUrl3 TEXT);
CREATE TABLE t_booking_service (_id INTEGER PRIMARY KEY, email TEXT, stnkNo TEXT, branchId TEXT, branchName TEXT, area TEXT, address TEXT, serviceDate TEXT, serviceOrderNo TEXT, serviceType TEXT, description TEXT, status TEXT, lastBookingDate TEXT);
CREATE TABLE t_service_type (_id INTEGER PRIMARY KEY, value TEXT);
CREATE TABLE t_service_history (read NUMERIC, _id INTEGER PRIMARY KEY, branchName TEXT, colorSign TEXT, kilometer TExT, lastModifiedDate TEXT, notes TEXT, pkbId TEXT, serviceAdvisorName TEXT, serviceDate TEXT, serviceDeliveryTime TEXT, serviceNo TEXT, serviceStatus TEXT, totalAmount TEXT, vin TEXT);
CREATE TABLE t_service_operation (_id INTEGER PRIMARY KEY, operationAmount TEXT, operationDesc TEXT, pkbId TEXT, pkbOperationId TEXT);
CREATE TABLE t_service_material (_id INTEGER PRIMARY KEY, materialAmount TEXT, materialDesc TEXT, pkbMaterialId TEXT, pkbOperationId TEXT);
CREATE TABLE t_service_reminder (read NUMERIC, vin TEXT, _id INTEGER PRIMARY KEY , messageAlert TEXT, reminderId TEXT);
INSERT INTO t_setup (par_key, par_val) VALUES ('SELL_TO', 'All'), ('SELL_TO', 'Dealer'), ('TRANSMISSION', 'Manual'), ('TRANSMISSION', 'Automatic'),
 ('PUBLISH_PERIOD', '1 Month'), ('PUBLISH_PERIOD', '3 Months'), ('DIST_NEARBY', '70'), ('MAP_ID_LAT', '-2.5'), ('MAP_ID_LON', '118.0'), ('MAP_ID_ZOOM', '5'),
 ('SYNC_PERIOD_CONTACT', '1440'), ('SYNC_PERIOD_NEWS', '1440'), ('SYNC_PERIOD_CATALOG', '1440');
INSERT INTO t_service_type (value) VALUES ('Periodic maintenance'), ('General repair'), ('Body and paint');
