-- Laddu Mitai database (Microsoft SQL Server): the member table and the three procedures that the app calls.
CREATE TABLE lm_member (
    MemberID INT IDENTITY(1, 1) PRIMARY KEY,
    MemName VARCHAR(100) NOT NULL,
    MemPwd VARCHAR(50) NOT NULL,
    Mobile VARCHAR(20) NOT NULL,
    AdharNo VARCHAR(20),
    ContAddress VARCHAR(200),
    MemNote VARCHAR(200),
    MemType CHAR(1) NOT NULL,
    BitImage VARCHAR(MAX),
    Experince VARCHAR(50),
    MemCategory VARCHAR(50),
    MemSince DATETIME DEFAULT GETDATE()
)
GO

-- registers a member (type 'W' for a worker) and returns its MemberID
CREATE PROCEDURE sp_lm_member_save
    @MemName VARCHAR(100), @MemPwd VARCHAR(50), @Mobile VARCHAR(20), @AdharNo VARCHAR(20),
    @ContAddress VARCHAR(200), @MemNote VARCHAR(200), @MemType CHAR(1), @BitImage VARCHAR(MAX),
    @Experince VARCHAR(50), @MemCategory VARCHAR(50)
AS
BEGIN
    SET NOCOUNT ON;
    INSERT INTO lm_member (MemName, MemPwd, Mobile, AdharNo, ContAddress, MemNote, MemType, BitImage, Experince, MemCategory)
    VALUES (@MemName, @MemPwd, @Mobile, @AdharNo, @ContAddress, @MemNote, @MemType, @BitImage, @Experince, @MemCategory);
    SELECT SCOPE_IDENTITY() AS MemberID;
END
GO

-- login: the username is the mobile number; one row when both match
CREATE PROCEDURE sp_lm_member_load @Mobile VARCHAR(20), @MemPwd VARCHAR(50)
AS
BEGIN
    SET NOCOUNT ON;
    SELECT MemberID FROM lm_member WHERE Mobile = @Mobile AND MemPwd = @MemPwd;
END
GO

-- one member, or every member when @MemberID is NULL
CREATE PROCEDURE sp_lm_member_list @MemberID INT
AS
BEGIN
    SET NOCOUNT ON;
    SELECT MemberID, MemName, Mobile, Experince, MemSince, ContAddress, MemCategory, BitImage
    FROM lm_member WHERE MemberID = ISNULL(@MemberID, MemberID);
END
GO
