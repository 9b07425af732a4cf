-- Schema and seed data of the event database stand-in (com.sybase.jdbc2.jdbc.ObjectServerStandIn):
-- the tables of the alerts and master databases that the program reads and changes, and the
-- server properties ("show props"). Column names keep their case (the driver stand-in quotes
-- them); times are seconds since 1970 in bigint columns (the "describe" type 1).
-- Each statement ends with ";" at the end of a line.

create schema alerts authorization dba;
create schema master authorization dba;
create schema standin authorization dba;

-- StateChange must stay the last column: StateChangeTrigger sets it on every insert and update.
create table alerts.status (
  "Identifier" varchar(255) default '' not null,
  "Serial" integer primary key,
  "Node" varchar(64) default '' not null,
  "Manager" varchar(64) default '' not null,
  "Class" integer default 0 not null,
  "AlertKey" varchar(255) default '' not null,
  "Summary" varchar(255) default '' not null,
  "Location" varchar(64) default '' not null,
  "Service" varchar(64) default '' not null,
  "URL" varchar(1024) default '' not null,
  "Severity" integer default 0 not null,
  "Type" integer default 0 not null,
  "Tally" integer default 0 not null,
  "Acknowledged" integer default 0 not null,
  "OwnerUID" integer default 65534 not null,
  "OwnerGID" integer default 0 not null,
  "Flash" integer default 0 not null,
  "FirstOccurrence" bigint default 0 not null,
  "LastOccurrence" bigint default 0 not null,
  "StateChange" bigint default 0 not null);
create trigger alerts.status_insert before insert on alerts.status for each row call "com.sybase.jdbc2.jdbc.StateChangeTrigger";
create trigger alerts.status_update before update on alerts.status for each row call "com.sybase.jdbc2.jdbc.StateChangeTrigger";

create table alerts.journal (
  "KeyField" varchar(255) primary key,
  "Serial" integer not null,
  "UID" integer not null,
  "Chrono" bigint not null,
  "Text1" varchar(255) default '' not null, "Text2" varchar(255) default '' not null,
  "Text3" varchar(255) default '' not null, "Text4" varchar(255) default '' not null,
  "Text5" varchar(255) default '' not null, "Text6" varchar(255) default '' not null,
  "Text7" varchar(255) default '' not null, "Text8" varchar(255) default '' not null,
  "Text9" varchar(255) default '' not null, "Text10" varchar(255) default '' not null,
  "Text11" varchar(255) default '' not null, "Text12" varchar(255) default '' not null,
  "Text13" varchar(255) default '' not null, "Text14" varchar(255) default '' not null,
  "Text15" varchar(255) default '' not null, "Text16" varchar(255) default '' not null);

create table alerts.details (
  "KeyField" varchar(255) primary key,
  "Identifier" varchar(255) not null,
  "Sequence" integer not null,
  "Name" varchar(255) default '' not null,
  "Detail" varchar(255) default '' not null);

create table alerts.colors (
  "Severity" integer primary key,
  "UnackedRed" integer not null, "UnackedGreen" integer not null, "UnackedBlue" integer not null,
  "AckedRed" integer not null, "AckedGreen" integer not null, "AckedBlue" integer not null);

create table alerts.conversions (
  "KeyField" varchar(255) primary key,
  "Colname" varchar(255) not null,
  "Value" integer not null,
  "Conversion" varchar(255) not null);

create table alerts.col_visuals (
  "Colname" varchar(255) primary key,
  "Title" varchar(255) not null,
  "DefWidth" integer not null,
  "MaxWidth" integer not null,
  "TitleJustify" integer not null,
  "DataJustify" integer not null);

-- Type: 1 super user, 2 administrator, 3 user, 4 nobody. Passwd "NIS": signed on elsewhere.
create table master.names (
  "Name" varchar(64) primary key,
  "UID" integer not null,
  "Passwd" varchar(64) default '' not null,
  "Type" integer not null);

create table master.profiles (
  "UID" integer primary key,
  "HasRestriction" integer default 0 not null,
  "Restrict1" varchar(255) default '' not null, "Restrict2" varchar(255) default '' not null,
  "Restrict3" varchar(255) default '' not null, "Restrict4" varchar(255) default '' not null,
  "AllowISQL" integer default 0 not null);

create table master.groups (
  "Name" varchar(64) not null,
  "GID" integer primary key);

create table master.members (
  "GID" integer not null,
  "UID" integer not null,
  primary key ("GID", "UID"));

-- Type: 1 boolean (BoolValue), 2 integer (IntValue), 3 string (StringValue).
create table standin.props (
  "Name" varchar(64) primary key,
  "Type" integer not null,
  "Description" varchar(255) default '' not null,
  "BoolValue" integer default 0 not null,
  "IntValue" integer default 0 not null,
  "StringValue" varchar(255) default '' not null);

insert into standin.props values ('ServerMajorRel', 2, 'Major release of the server', 0, 7, '');
insert into standin.props values ('ServerMinorRel', 2, 'Minor release of the server', 0, 1, '');
insert into standin.props values ('AlertSecurityModel', 2, '1: users may change only the events they own', 0, 0, '');
insert into standin.props values ('Granularity', 2, 'Seconds between updates sent to clients', 0, 60, '');
insert into standin.props values ('RestrictPasswords', 1, 'Passwords must follow the password rules', 0, 0, '');
insert into standin.props values ('PAMEnabled', 1, 'Passwords checked by PAM', 0, 0, '');
insert into standin.props values ('Name', 3, 'Name of the server', 0, 0, 'NCOMS');

insert into master.names values ('root', 0, '', 1);
insert into master.names values ('ncwadmin', 1, 'ncwadmin', 2);
insert into master.names values ('ncwuser', 2, 'ncwuser', 3);
insert into master.names values ('ncwguest', 3, 'ncwguest', 4);
insert into master.names values ('nobody', 65534, 'NIS', 4);
insert into master.names values ('waapi', 4, 'waapi', 1);

insert into master.profiles values (0, 0, '', '', '', '', 1);
insert into master.profiles values (1, 0, '', '', '', '', 1);
insert into master.profiles values (2, 0, '', '', '', '', 0);
insert into master.profiles values (3, 1, 'Severity >= 3', '', '', '', 0);

insert into master.groups values ('Public', 0);
insert into master.groups values ('Administrators', 1);
insert into master.groups values ('Users', 2);
insert into master.members values (0, 0);
insert into master.members values (0, 1);
insert into master.members values (0, 2);
insert into master.members values (0, 3);
insert into master.members values (1, 0);
insert into master.members values (1, 1);
insert into master.members values (2, 2);
insert into master.members values (2, 3);

insert into alerts.colors values (0, 0, 192, 0, 0, 128, 0);
insert into alerts.colors values (1, 160, 32, 240, 96, 16, 144);
insert into alerts.colors values (2, 0, 192, 255, 0, 112, 160);
insert into alerts.colors values (3, 255, 255, 0, 160, 160, 0);
insert into alerts.colors values (4, 255, 160, 0, 160, 96, 0);
insert into alerts.colors values (5, 255, 0, 0, 160, 0, 0);

insert into alerts.conversions values ('Severity0', 'Severity', 0, 'Clear');
insert into alerts.conversions values ('Severity1', 'Severity', 1, 'Indeterminate');
insert into alerts.conversions values ('Severity2', 'Severity', 2, 'Warning');
insert into alerts.conversions values ('Severity3', 'Severity', 3, 'Minor');
insert into alerts.conversions values ('Severity4', 'Severity', 4, 'Major');
insert into alerts.conversions values ('Severity5', 'Severity', 5, 'Critical');
insert into alerts.conversions values ('Acknowledged0', 'Acknowledged', 0, 'No');
insert into alerts.conversions values ('Acknowledged1', 'Acknowledged', 1, 'Yes');
insert into alerts.conversions values ('Type0', 'Type', 0, 'Type not set');
insert into alerts.conversions values ('Type1', 'Type', 1, 'Problem');
insert into alerts.conversions values ('Type2', 'Type', 2, 'Resolution');
insert into alerts.conversions values ('OwnerUID0', 'OwnerUID', 0, 'root');
insert into alerts.conversions values ('OwnerUID65534', 'OwnerUID', 65534, 'Nobody');
insert into alerts.conversions values ('OwnerGID0', 'OwnerGID', 0, 'Public');
insert into alerts.conversions values ('Class0', 'Class', 0, 'Default Class');

insert into alerts.col_visuals values ('Serial', 'Serial', 8, 12, 0, 0);
insert into alerts.col_visuals values ('Node', 'Node', 16, 64, 0, 0);
insert into alerts.col_visuals values ('Summary', 'Summary', 40, 255, 0, 0);
insert into alerts.col_visuals values ('Severity', 'Severity', 10, 16, 0, 0);
insert into alerts.col_visuals values ('Tally', 'Count', 6, 10, 0, 1);
insert into alerts.col_visuals values ('LastOccurrence', 'Last Occurrence', 20, 24, 0, 0);

insert into alerts.status values ('router1LinkDown1', 1, 'router1', 'SNMP', 0, 'eth0', 'Link down on eth0', 'Rack 1', 'Network', '', 5, 1, 3, 0, 65534, 0, 0, 1797000000, 1797003600, 0);
insert into alerts.status values ('router2CpuHigh', 2, 'router2', 'SNMP', 0, 'cpu', 'CPU load above 90%', 'Rack 2', 'Network', '', 4, 1, 12, 0, 65534, 0, 0, 1797000100, 1797003500, 0);
insert into alerts.status values ('db1DiskFull', 3, 'db1', 'Syslog', 0, '/var', 'Disk /var 85% full', 'Room B', 'Database', '', 3, 1, 1, 0, 65534, 0, 0, 1797000200, 1797000200, 0);
insert into alerts.status values ('web1Slow', 4, 'web1', 'Ping', 0, 'http', 'Slow answers on port 80', 'Room A', 'Web', 'http://web1/', 2, 1, 5, 1, 0, 0, 0, 1797000300, 1797003000, 0);
insert into alerts.status values ('web2Unknown', 5, 'web2', 'Ping', 0, '', 'State of web2 unknown', 'Room A', 'Web', '', 1, 1, 1, 0, 65534, 0, 0, 1797000400, 1797000400, 0);
insert into alerts.status values ('router1LinkUp1', 6, 'router1', 'SNMP', 0, 'eth0', 'Link up on eth0', 'Rack 1', 'Network', '', 0, 2, 1, 0, 65534, 0, 0, 1797003700, 1797003700, 0);

insert into alerts.details values ('db1DiskFull:1', 'db1DiskFull', 1, 'Filesystem', '/var');
insert into alerts.details values ('db1DiskFull:2', 'db1DiskFull', 2, 'Used', '85%');

insert into alerts.journal values ('1:0:1797003700', 1, 0, 1797003700, 'Engineer called.', '', '', '', '', '', '', '', '', '', '', '', '', '', '', '');
