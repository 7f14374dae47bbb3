-- The app's database: built into assets/perData19.db at build time, copied to the phone on first use.
CREATE TABLE user1 (id INTEGER PRIMARY KEY, userid TEXT DEFAULT '', fullname TEXT DEFAULT '', email TEXT DEFAULT '',
  mobile TEXT DEFAULT '', qq TEXT DEFAULT '', password TEXT DEFAULT '', remark TEXT DEFAULT '', regdate TEXT DEFAULT '');
CREATE TABLE file1 (id INTEGER PRIMARY KEY, surname TEXT DEFAULT '', place TEXT DEFAULT '', jptitle TEXT DEFAULT '',
  dscr1 TEXT DEFAULT '', dscr2 TEXT DEFAULT '', dscr3 TEXT DEFAULT '', dscr4 TEXT DEFAULT '', qq TEXT DEFAULT '',
  email TEXT DEFAULT '', mobile TEXT DEFAULT '', linkman TEXT DEFAULT '', address TEXT DEFAULT '',
  createdate TEXT DEFAULT '', createby TEXT DEFAULT '', editdate TEXT DEFAULT '', editby TEXT DEFAULT '',
  showorder INTEGER DEFAULT 0);
CREATE TABLE data1 (id INTEGER PRIMARY KEY, jpid INTEGER, cname TEXT DEFAULT '', lastname TEXT DEFAULT '',
  gender TEXT DEFAULT '1', birthday TEXT DEFAULT '', zrlevel INTEGER DEFAULT 1, zrrank INTEGER DEFAULT 1,
  fatherid TEXT DEFAULT '', motherid TEXT DEFAULT '', homeid TEXT DEFAULT '', resume TEXT DEFAULT '',
  bornplace TEXT DEFAULT '', livestatus INTEGER DEFAULT 1, photopath TEXT DEFAULT '', photo1 BLOB DEFAULT NULL,
  address TEXT DEFAULT '', phone TEXT DEFAULT '', mobile TEXT DEFAULT '', email TEXT DEFAULT '', qq TEXT DEFAULT '',
  other1 TEXT DEFAULT '', ctitle TEXT DEFAULT '', remark TEXT DEFAULT '', enddate TEXT DEFAULT '',
  samesurname INTEGER DEFAULT 1);
CREATE TABLE docs1 (id INTEGER PRIMARY KEY, jpid INTEGER, title TEXT DEFAULT '', docdate TEXT DEFAULT '',
  zurenid TEXT DEFAULT '', content TEXT DEFAULT '', group1 TEXT DEFAULT '');
CREATE TABLE relation1 (id INTEGER PRIMARY KEY, jpid INTEGER, zuren1 TEXT DEFAULT '', zuren2 TEXT DEFAULT '',
  relationcode INTEGER, remark TEXT DEFAULT '', odate TEXT DEFAULT '');
CREATE TABLE relationitem (code INTEGER PRIMARY KEY, dscr TEXT DEFAULT '');

INSERT INTO user1 (id) VALUES (1);
INSERT INTO relationitem (code, dscr) VALUES
  (10, '父母'), (11, '配偶'), (12, '续配'), (20, '兄弟'), (21, '姐妹'), (22, '同辈'), (30, '子女');
