-- Seed of the stand-in server (stubs/server/stub/StubServer.java): one table a record type, with
-- the keys each model's toMap writes. {base} becomes the server's own address.
CREATE TABLE partnerm (id INT AUTO_INCREMENT PRIMARY KEY, name VARCHAR(200));
CREATE TABLE userdm (id INT AUTO_INCREMENT PRIMARY KEY, createdDateTimeStamp INT DEFAULT 0, displayOrder INT DEFAULT 0, published INT DEFAULT 1, name VARCHAR(200), phoneNumber VARCHAR(50), email VARCHAR(200), pushRegistrationID VARCHAR(500), imei VARCHAR(50));
CREATE TABLE dialoglinedm (id INT AUTO_INCREMENT PRIMARY KEY, createdDateTimeStamp INT DEFAULT 0, displayOrder INT DEFAULT 0, published INT DEFAULT 1, comicPageID INT, comicPanelID INT, dialogHeadID INT, line VARCHAR(1000), duration INT, soundOn VARCHAR(50), soundOff VARCHAR(50));
CREATE TABLE dialogheaddm (id INT AUTO_INCREMENT PRIMARY KEY, createdDateTimeStamp INT DEFAULT 0, displayOrder INT DEFAULT 0, published INT DEFAULT 1, name VARCHAR(200), imageUrl VARCHAR(500));
CREATE TABLE comicpurchasedm (id INT AUTO_INCREMENT PRIMARY KEY, createdDateTimeStamp INT DEFAULT 0, displayOrder INT DEFAULT 0, published INT DEFAULT 1, comicIssueID INT, userID INT, timeOfPurchase INT);
CREATE TABLE comicpaneldm (id INT AUTO_INCREMENT PRIMARY KEY, createdDateTimeStamp INT DEFAULT 0, displayOrder INT DEFAULT 0, published INT DEFAULT 1, comicPageID INT, imageUrl VARCHAR(500));
CREATE TABLE comicpagedm (id INT AUTO_INCREMENT PRIMARY KEY, createdDateTimeStamp INT DEFAULT 0, displayOrder INT DEFAULT 0, published INT DEFAULT 1, comicIssueID INT, coverImageUrl VARCHAR(500), panelCount INT, dialogueCount INT, locked INT);
CREATE TABLE comicm (id INT AUTO_INCREMENT PRIMARY KEY, createdDateTimeStamp INT DEFAULT 0, displayOrder INT DEFAULT 0, published INT DEFAULT 1, name VARCHAR(200), description VARCHAR(1000), coverImageUrl VARCHAR(500), fbButtonAction VARCHAR(500), twitButtonAction VARCHAR(500), smsButtonAction VARCHAR(500));
CREATE TABLE comicissuedm (id INT AUTO_INCREMENT PRIMARY KEY, createdDateTimeStamp INT DEFAULT 0, displayOrder INT DEFAULT 0, published INT DEFAULT 1, comicID INT, coverImageUrl VARCHAR(500), price DOUBLE DEFAULT 0, pricePerPage DOUBLE DEFAULT 0, pageCount INT, name VARCHAR(200), description VARCHAR(1000), rating INT DEFAULT 0, rating1Count INT DEFAULT 0, rating2Count INT DEFAULT 0, rating3Count INT DEFAULT 0, rating4Count INT DEFAULT 0, rating5Count INT DEFAULT 0, pushPeriodSeconds INT DEFAULT 0, lastPushDateTimeSeconds INT DEFAULT 0, bgSound INT DEFAULT 0);
CREATE TABLE partnercomicm (id INT AUTO_INCREMENT PRIMARY KEY, createdDateTimeStamp INT DEFAULT 0, displayOrder INT DEFAULT 0, published INT DEFAULT 1, partnerID INT, comicID INT);
CREATE TABLE feedbackdm (id INT AUTO_INCREMENT PRIMARY KEY, createdDateTimeStamp INT DEFAULT 0, displayOrder INT DEFAULT 0, published INT DEFAULT 1, text VARCHAR(4000), phoneInfo VARCHAR(1000));
CREATE TABLE invitesdm (id INT AUTO_INCREMENT PRIMARY KEY, createdDateTimeStamp INT DEFAULT 0, displayOrder INT DEFAULT 0, published INT DEFAULT 1, destNumber VARCHAR(50), srcMobileOperatorID INT DEFAULT 0, deliveredCount INT DEFAULT 0, rewardCount INT DEFAULT 0);
CREATE TABLE airtimedm (id INT AUTO_INCREMENT PRIMARY KEY, createdDateTimeStamp INT DEFAULT 0, displayOrder INT DEFAULT 0, published INT DEFAULT 1, airtimeSerialNumber VARCHAR(100), securedSerial VARCHAR(100), mobileOperatorID INT, isConsumed INT DEFAULT 0, amount INT);
CREATE TABLE rewardsettingsdm (id INT AUTO_INCREMENT PRIMARY KEY, createdDateTimeStamp INT DEFAULT 0, displayOrder INT DEFAULT 0, published INT DEFAULT 1, isRDialogShow INT);
CREATE TABLE airtimerewardverfcodedm (id INT AUTO_INCREMENT PRIMARY KEY, createdDateTimeStamp INT DEFAULT 0, displayOrder INT DEFAULT 0, published INT DEFAULT 1, verifCode VARCHAR(50), isConsumed INT DEFAULT 0);
CREATE TABLE comicbookmarkdm (id INT AUTO_INCREMENT PRIMARY KEY, createdDateTimeStamp INT DEFAULT 0, displayOrder INT DEFAULT 0, published INT DEFAULT 1, userId INT, comicId INT, comicIssueId INT, comicPageId INT, nxtPagePushed INT DEFAULT 0);
CREATE TABLE comicuserratingdm (id INT AUTO_INCREMENT PRIMARY KEY, createdDateTimeStamp INT DEFAULT 0, displayOrder INT DEFAULT 0, published INT DEFAULT 1, userId INT, issueId INT, rating INT);
CREATE TABLE twittersharedm (id INT AUTO_INCREMENT PRIMARY KEY, createdDateTimeStamp INT DEFAULT 0, displayOrder INT DEFAULT 0, published INT DEFAULT 1, site VARCHAR(100), title VARCHAR(500), image_src VARCHAR(500), name_googleplay VARCHAR(200), url_googleplay VARCHAR(1000), id_googleplay VARCHAR(200), description VARCHAR(1000));
CREATE TABLE comicregionm (id INT AUTO_INCREMENT PRIMARY KEY, createdDateTimeStamp INT DEFAULT 0, displayOrder INT DEFAULT 0, published INT DEFAULT 1, comicID INT, regionID INT);
CREATE TABLE changelogdm (id INT AUTO_INCREMENT PRIMARY KEY, createdDateTimeStamp INT DEFAULT 0, displayOrder INT DEFAULT 0, published INT DEFAULT 1, modelType INT, serverId INT, opType INT);
CREATE TABLE gamedm (id INT AUTO_INCREMENT PRIMARY KEY, createdDateTimeStamp INT DEFAULT 0, displayOrder INT DEFAULT 0, published INT DEFAULT 1, title VARCHAR(200), description VARCHAR(1000), coverImage VARCHAR(500), downloadLink VARCHAR(500), appId VARCHAR(200), platform INT, ownerId INT);
CREATE TABLE comicsoundm (id INT AUTO_INCREMENT PRIMARY KEY, createdDateTimeStamp INT DEFAULT 0, displayOrder INT DEFAULT 0, published INT DEFAULT 1, name VARCHAR(200), soundUrl VARCHAR(500), comicId INT);
CREATE TABLE regionm (id INT AUTO_INCREMENT PRIMARY KEY, createdDateTimeStamp INT DEFAULT 0, displayOrder INT DEFAULT 0, published INT DEFAULT 1, name VARCHAR(200), ownerId INT);

INSERT INTO partnerm (id, name) VALUES (1, 'Other Partner'), (2, 'Studio');

INSERT INTO regionm (id, displayOrder, name, ownerId) VALUES (1, 1, 'Nairobi', 1), (2, 2, 'Mombasa', 1), (3, 3, 'Accra', 2);

INSERT INTO comicm (id, displayOrder, name, description, coverImageUrl, fbButtonAction, twitButtonAction, smsButtonAction) VALUES
 (1, 1, 'Leti Adventures', 'Leti and friends in the city.', '{base}/files/comic.png?c=1', 'http://www.studio.example/leti', 'http://www.studio.example/leti-tw', 'Read Leti Adventures on LetiCenter!'),
 (2, 2, 'Market Days', 'Stories from the coast market.', '{base}/files/comic.png?c=2', '', '', 'Read Market Days on LetiCenter!'),
 (3, 3, 'Other Comic', 'A comic of another partner.', '{base}/files/comic.png?c=3', '', '', '');
INSERT INTO partnercomicm (partnerID, comicID) VALUES (2, 1), (2, 2), (1, 3);
INSERT INTO comicregionm (comicID, regionID) VALUES (1, 1), (2, 2), (3, 1);

INSERT INTO comicissuedm (id, displayOrder, comicID, coverImageUrl, price, pricePerPage, pageCount, name, description, pushPeriodSeconds, lastPushDateTimeSeconds, bgSound) VALUES
 (1, 1, 1, '{base}/files/issue.png?i=1', 0, 0, 4, 'The Arrival', 'Leti comes to town.', 604800, 1700000000, 1),
 (2, 2, 1, '{base}/files/issue.png?i=2', 0, 0, 1, 'The Match', 'A football day.', 604800, 1700000000, 0),
 (3, 1, 2, '{base}/files/issue.png?i=3', 0, 0, 1, 'Opening Day', 'The market opens.', 604800, 1700000000, 0),
 (4, 2, 2, '{base}/files/missing.png?i=4', 0, 0, 0, 'Closing Time', 'An issue with no cover yet.', 604800, 1700000000, 0),
 (5, 1, 3, '{base}/files/issue.png?i=5', 0, 0, 0, 'Elsewhere', 'Not a partner issue.', 604800, 1700000000, 0);

INSERT INTO comicpagedm (id, displayOrder, comicIssueID, coverImageUrl, panelCount, dialogueCount, locked) VALUES
 (1, 1, 1, '{base}/files/page.png?p=1', 2, 2, 1),
 (2, 2, 1, '{base}/files/page.png?p=2', 1, 1, 1),
 (3, 3, 1, '{base}/files/page.png?p=3', 1, 1, 0),
 (4, 4, 1, '{base}/files/page.png?p=4', 1, 1, 0),
 (5, 1, 2, '{base}/files/page.png?p=5', 1, 1, 1),
 (6, 1, 3, '{base}/files/page.png?p=6', 1, 1, 1);

INSERT INTO comicpaneldm (id, displayOrder, comicPageID, imageUrl) VALUES
 (1, 1, 1, '{base}/files/panel.png?n=1'), (2, 2, 1, '{base}/files/panel.png?n=2'),
 (3, 1, 2, '{base}/files/panel.png?n=3'), (4, 1, 3, '{base}/files/panel.png?n=4'),
 (5, 1, 4, '{base}/files/panel.png?n=5'), (6, 1, 5, '{base}/files/panel.png?n=6'),
 (7, 1, 6, '{base}/files/panel.png?n=7');

INSERT INTO dialogheaddm (id, name, imageUrl) VALUES (1, 'Leti', '{base}/files/head.png?h=1'), (2, 'Baba', '{base}/files/head.png?h=2');

INSERT INTO dialoglinedm (id, displayOrder, comicPageID, comicPanelID, dialogHeadID, line, duration, soundOn, soundOff) VALUES
 (1, 1, 1, 1, 1, 'Hello, city! I am Leti.', 2, '', ''),
 (2, 2, 1, 2, 2, 'Welcome, Leti. Mind the traffic.', 2, '2', ''),
 (3, 1, 2, 3, 1, 'Who is knocking at the door?', 2, '', '2'),
 (4, 1, 3, 4, 2, 'It is your cousin from the village.', 2, '', ''),
 (5, 1, 4, 5, 1, 'Then the story begins.', 2, '', ''),
 (6, 1, 5, 6, 1, 'Kick off!', 2, '', ''),
 (7, 1, 6, 7, 2, 'Fresh mangoes here!', 2, '', '');

INSERT INTO comicsoundm (id, displayOrder, name, soundUrl, comicId) VALUES
 (1, 1, 'bg.wav', '{base}/files/bg.wav', 1), (2, 2, 'knock.wav', '{base}/files/knock.wav', 1);

INSERT INTO gamedm (displayOrder, title, description, coverImage, downloadLink, appId, platform, ownerId) VALUES
 (1, 'Shaka Rising', 'Lead Shaka to battle.', '{base}/files/game.png?g=1', 'http://www.studio.example/g1', 'game1', 1, 1),
 (2, 'Wuzu Run', 'Run through the plains.', '{base}/files/game.png?g=2', 'http://www.studio.example/g2', 'game2', 1, 1),
 (3, 'Shizo Quest', 'Find the lost drum.', '{base}/files/game.png?g=3', 'http://www.studio.example/g3', 'game3', 1, 1),
 (4, 'Ruddy Rally', 'Race the river.', '{base}/files/game.png?g=4', 'http://www.studio.example/g4', 'game4', 1, 1),
 (5, 'Legends Duel', 'Power bars at the ready.', '{base}/files/game.png?g=5', 'http://www.studio.example/g5', 'game5', 1, 1),
 (6, 'Market Dash', 'Sell before sunset.', '{base}/files/game.png?g=6', 'http://www.studio.example/g6', 'game6', 1, 1),
 (7, 'Matatu Master', 'Drive the city route.', '{base}/files/game.png?g=7', 'http://www.studio.example/g7', 'game7', 1, 1),
 (8, 'Lion Gate', 'Guard the gate.', '{base}/files/game.png?g=8', 'http://www.studio.example/g8', 'game8', 1, 1),
 (9, 'Drum Beat', 'Keep the rhythm.', '{base}/files/game.png?g=9', 'http://www.studio.example/g9', 'game9', 1, 1),
 (10, 'River Crossing', 'Cross before the rain.', '{base}/files/game.png?g=10', 'http://www.studio.example/g10', 'game10', 1, 1),
 (11, 'Spear Throw', 'Hit the mark.', '{base}/files/game.png?g=11', 'http://www.studio.example/g11', 'game11', 1, 1),
 (12, 'Last Legend', 'The final duel.', '{base}/files/game.png?g=12', 'http://www.studio.example/g12', 'game12', 1, 1),
 (13, 'Other Platform', 'Not for this phone.', '{base}/files/game.png?g=13', 'http://www.studio.example/g13', 'game13', 2, 1);

INSERT INTO rewardsettingsdm (isRDialogShow) VALUES (1);

INSERT INTO airtimedm (airtimeSerialNumber, securedSerial, mobileOperatorID, isConsumed, amount) VALUES
 ('1111222233334444', 'S1', 1, 0, 50), ('1111222233335555', 'S2', 1, 0, 50), ('1111222233336666', 'S3', 1, 0, 50),
 ('2222333344441111', 'A1', 2, 0, 50), ('2222333344442222', 'A2', 2, 0, 50), ('2222333344443333', 'A3', 2, 0, 50);
